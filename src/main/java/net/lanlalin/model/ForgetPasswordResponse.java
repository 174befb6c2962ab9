package net.lanlalin.model;

/**
 * Reply of retrieve_password.
 */
public class ForgetPasswordResponse {

	private String status;
	private String error;
	private int code;
	private String msg;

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

	public String getMsg() {
		return msg;
	}
}
