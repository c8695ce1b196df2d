/*
 * Adds an update time and a type, both kept as plain strings, to what ServerItem provides.
 */
package com.mibetec.reply;

public class Repository extends ServerItem {
	private String UpdatedTime;
	private String Type;

	public String getUpdatedTime() {
		return UpdatedTime;
	}

	public void setUpdatedTime(String updatedTime) {
		this.UpdatedTime = updatedTime;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		this.Type = type;
	}

}
