package net.lanlalin.model;

import java.io.Serializable;

/**
 * A cast member; picture is an image URL.
 */
public class CastDetail implements Serializable {

	private static final long serialVersionUID = 5406224418236526914L;
	private String name;
	private String picture;
	private int index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
