package net.lanlalin.model;

import java.util.ArrayList;

/**
 * Reply of get_states.
 */
public class CountryDetailResponse {

	private String status;
	private String error;
	private ArrayList<State> states;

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

	public ArrayList<State> getStates() {
		return states;
	}
}
