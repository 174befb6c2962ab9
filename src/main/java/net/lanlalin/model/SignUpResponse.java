package net.lanlalin.model;

/**
 * Reply of register_user and activate_user.
 */
public class SignUpResponse {

	private String status;
	private String error;
	private int code;
	private String cookie;
	private long user_id;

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

	public String getCookie() {
		return cookie;
	}

	public long getUser_id() {
		return user_id;
	}
}
