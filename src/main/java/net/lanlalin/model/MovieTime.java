package net.lanlalin.model;

/**
 * A show time as hour and minute text.
 */
public class MovieTime {

	private String hours;
	private String minutes;

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getMinutes() {
		return minutes;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}
}
