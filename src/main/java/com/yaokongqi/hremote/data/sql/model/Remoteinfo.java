/*
 * A row of the Remoteinfo table; only its bid column is read.
 */
package com.yaokongqi.hremote.data.sql.model;

public class Remoteinfo {
	public int bid;
}
