package net.lanlalin.model;

import java.util.ArrayList;

/**
 * Reply of the profile and preferred-language updates.
 */
public class UpdateProfileResponse {

	private String status;
	private String error;
	private int code;
	private String email_updated;
	private ArrayList<UserSubscriptions> user_subscriptions;
	private UserProfile user_profile;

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

	public String getEmail_updated() {
		return email_updated;
	}

	public ArrayList<UserSubscriptions> getUser_subscriptions() {
		return user_subscriptions;
	}

	public UserProfile getUser_profile() {
		return user_profile;
	}
}
