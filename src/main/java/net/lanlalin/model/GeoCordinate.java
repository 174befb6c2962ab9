package net.lanlalin.model;

import java.io.Serializable;

/**
 * A theater position; distance is local, set from the database in miles.
 */
public class GeoCordinate implements Serializable, Comparable<GeoCordinate> {

	private static final long serialVersionUID = -8519616592590317353L;
	private String lat;
	private String lng;
	private String distance;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int compareTo(GeoCordinate another) {
		return Double.compare(miles(distance), miles(another.distance));
	}

	private static double miles(String distance) {
		try {
			return Double.parseDouble(distance);
		} catch (Exception e) {
			return Double.MAX_VALUE;
		}
	}
}
