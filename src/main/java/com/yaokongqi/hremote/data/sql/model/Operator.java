/*
 * A row of the Operator table, linking a province, city and operators to a bid.
 */
package com.yaokongqi.hremote.data.sql.model;

public class Operator {
	public String province;
	public String city;
	public String operators;
	public int bid;
}
