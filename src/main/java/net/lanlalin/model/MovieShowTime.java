/*
 * Associates a theater id with a list of showtime strings; the list is stored and returned by
 * reference, so edits made by a caller show through.
 */
package net.lanlalin.model;

import java.util.ArrayList;

public class MovieShowTime {
	private ArrayList<String> showtime;
	private long theater_id;

	public ArrayList<String> getShowtime() {
		return showtime;
	}

	public void setShowtime(ArrayList<String> showtime) {
		this.showtime = showtime;
	}

	public long getTheater_id() {
		return theater_id;
	}

	public void setTheater_id(long theater_id) {
		this.theater_id = theater_id;
	}
}
