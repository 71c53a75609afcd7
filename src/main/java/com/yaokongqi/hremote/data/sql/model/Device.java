/*
 * A row of the Device table; did, name and icon are filled by column name.
 */
package com.yaokongqi.hremote.data.sql.model;

public class Device {
	public int did;
	public String name;
	public String icon;
}
