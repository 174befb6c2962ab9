package net.lanlalin.model;

import java.io.Serializable;

/**
 * Profile fields sent to update_user_data and returned in its reply.
 */
public class UserProfile implements Serializable {

	private static final long serialVersionUID = -2291584471623302717L;
	private String first_name;
	private String last_name;
	private String email;
	private String preferred_language;
	private String country;
	private String state;
	private String city;
	private String te_user_mobile;
	private int info_share_consent;
	private double latitude;
	private double longitude;

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPreferred_language() {
		return preferred_language;
	}

	public void setPreferred_language(String preferred_language) {
		this.preferred_language = preferred_language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTe_user_mobile() {
		return te_user_mobile;
	}

	public void setTe_user_mobile(String te_user_mobile) {
		this.te_user_mobile = te_user_mobile;
	}

	public int getInfo_share_consent() {
		return info_share_consent;
	}

	public void setInfo_share_consent(int info_share_consent) {
		this.info_share_consent = info_share_consent;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
