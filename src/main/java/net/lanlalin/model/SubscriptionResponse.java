package net.lanlalin.model;

import java.util.ArrayList;

/**
 * Reply of the OTP calls and of the subscription post list.
 */
public class SubscriptionResponse {

	private String status;
	private String error;
	private int code;
	private ArrayList<SubscriptionPost> posts;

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

	public int getCode() {
		return code;
	}

	public ArrayList<SubscriptionPost> getPosts() {
		return posts;
	}
}
