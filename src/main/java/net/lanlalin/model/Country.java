package net.lanlalin.model;

/**
 * A country: code is the ISO code, phoneNo the dial code.
 */
public class Country implements Comparable<Country> {

	private String code;
	private String name;
	private String phoneNo;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public int compareTo(Country another) {
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(another.name));
	}
}
