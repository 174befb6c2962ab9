/*
 * Holds one advertisement's settings as plain values: a link, a type, a frequency, start and end
 * dates, a media file, a company, a message and an active flag. Each value is read and written
 * only through its own getter and setter, with no checks or conversion.
 */
package net.lanlalin.model;

import java.io.Serializable;

public class AdvertisementCustomField implements Serializable{

	/**
	 * Fixed serial version, so instances serialized earlier still load; changing it makes Java
	 * serialization reject them.
	 */
	private static final long serialVersionUID = -5863972700932651049L;

	private String ad_url;
	private String ad_type;
	/**
	 * The frequency and both dates are kept as raw strings; nothing here parses or compares them,
	 * so callers must interpret their format.
	 */
	private String frequency;
	private String start_date;
	private String end_date;
	private AdMediaFile media_file;
	private String company_name;
	private String ad_message;
	private boolean is_active;
	
	public String getAd_url() {
		return ad_url;
	}
	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getAd_type() {
		return ad_type;
	}

	public void setAd_type(String ad_type) {
		this.ad_type = ad_type;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public AdMediaFile getMedia_file() {
		return media_file;
	}

	public void setMedia_file(AdMediaFile media_file) {
		this.media_file = media_file;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getAd_message() {
		return ad_message;
	}

	public void setAd_message(String ad_message) {
		this.ad_message = ad_message;
	}

	public boolean is_active() {
		return is_active;
	}

	public void setIs_active(boolean is_active) {
		this.is_active = is_active;
	}

}
