/*
 * Serializable address details for a theater: address entries, a formatted address, a geo
 * coordinate and an anywhere flag. Ordering between two instances is delegated entirely to their
 * GeoCordinate values.
 */
package net.lanlalin.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class TheaterCustomField implements Serializable, Comparable<TheaterCustomField>{
	private static final long serialVersionUID = 7402672502034236053L;
	private ArrayList<TheaterAddress> address;
	private String formatted_address;
	private GeoCordinate geoCordinate;
    private boolean is_anywhere = false;
	
	

	public ArrayList<TheaterAddress> getAddress() {
		return address;
	}
	public void setAddress(ArrayList<TheaterAddress> address) {
		this.address = address;
	}
	public String getFormatted_address() {
		return formatted_address;
	}
	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	public GeoCordinate getGeoCordinate() {
		return geoCordinate;
	}

	/**
	 * Jackson fills this field from the JSON key "geo-coordinates" instead of a name derived from
	 * the setter.
	 */
	@JsonProperty("geo-coordinates")
	public void setGeoCordinate(GeoCordinate geoCordinate) {
		this.geoCordinate = geoCordinate;
	}
	/**
	 * Delegates to GeoCordinate.compareTo; if this instance's geoCordinate is null, the call
	 * throws NullPointerException, so sorting needs every element to have one.
	 */
	public int compareTo(TheaterCustomField obj) {
		return this.geoCordinate.compareTo(obj.geoCordinate);
	}
	/**
	 * Starts false; only the setter changes it.
	 */
	public boolean is_anywhere() {
		return is_anywhere;
	}
	public void setIs_anywhere(boolean is_anywhere) {
		this.is_anywhere = is_anywhere;
	}
}
