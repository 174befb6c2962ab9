package net.lanlalin.model;

import java.io.Serializable;

/**
 * A range of the movie, in milliseconds, where a sync must not be accepted.
 */
public class WrongSyncParams implements Serializable {

	private static final long serialVersionUID = 1475071931356637740L;
	private long startValue;
	private long endValue;

	public long getStartValue() {
		return startValue;
	}

	public void setStartValue(long startValue) {
		this.startValue = startValue;
	}

	public long getEndValue() {
		return endValue;
	}

	public void setEndValue(long endValue) {
		this.endValue = endValue;
	}
}
