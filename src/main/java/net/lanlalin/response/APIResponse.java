package net.lanlalin.response;

/**
 * Outcome of one HTTP call: response code 0 is success, 1 failure.
 */
public class APIResponse {

	private int responseCode;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
