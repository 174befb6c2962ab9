package net.lanlalin.model;

import java.util.ArrayList;

/**
 * Reply of get_ads_by_location.
 */
public class AdvertisementRespose {

	private String status;
	private String error;
	private ArrayList<Advertisement> posts;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public ArrayList<Advertisement> getPosts() {
		return posts;
	}
}
