package net.lanlalin.model;

import java.util.ArrayList;

/**
 * A state with its city names.
 */
public class State {

	private String name;
	private ArrayList<String> cities;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getCities() {
		return cities;
	}

	public void setCities(ArrayList<String> cities) {
		this.cities = cities;
	}
}
