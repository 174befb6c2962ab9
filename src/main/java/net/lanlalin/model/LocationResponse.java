package net.lanlalin.model;

/**
 * Reply of getGeographicLocations.
 */
public class LocationResponse {

	private String status;
	private String error;
	private int code;
	private String city;
	private String state;
	private String country;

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

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}
}
