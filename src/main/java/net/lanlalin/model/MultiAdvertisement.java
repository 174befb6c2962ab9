package net.lanlalin.model;

/**
 * Reply of the ad server full manifest.
 */
public class MultiAdvertisement {

	private String status;
	private String error;
	private Payload payload;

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

	public Payload getPayload() {
		return payload;
	}
}
