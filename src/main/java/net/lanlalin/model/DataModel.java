package net.lanlalin.model;

/**
 * A place search result: city holds the description.
 */
public class DataModel {

	private String city;
	private String placeId;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}
}
