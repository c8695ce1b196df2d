/*
 * Gson fills Id and Name from JSON keys of the same names; toString gives the name lists show.
 */
package com.mibetec.reply;

public class ServerItem {
	private String Id;
	private String Name;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	@Override
	public String toString() {
		return Name;
	}

}
