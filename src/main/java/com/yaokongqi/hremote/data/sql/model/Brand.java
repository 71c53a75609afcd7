/*
 * A row of the Brand table; SqlHelper fills bid and name by column name.
 */
package com.yaokongqi.hremote.data.sql.model;

public class Brand {
	public int bid;
	public String name;
}
