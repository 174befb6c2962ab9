/*
 * Pairs a theater id with the list of timings for it; the timings list is stored and returned by
 * reference, not copied.
 */
package net.lanlalin.model;

import java.util.ArrayList;

public class MovieShow {
	private long theater;
	private ArrayList<MovieTime> timings;
	
	public long getTheater() {
		return theater;
	}
	public void setTheater(long theater) {
		this.theater = theater;
	}
	public ArrayList<MovieTime> getTimings() {
		return timings;
	}
	public void setTimings(ArrayList<MovieTime> timings) {
		this.timings = timings;
	}
	
}
