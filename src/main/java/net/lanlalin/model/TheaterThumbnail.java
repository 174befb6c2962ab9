/*
 * Wraps a single FullThumbnail in a serializable holder whose fixed serialVersionUID keeps its
 * serialized form stable.
 */
package net.lanlalin.model;

import java.io.Serializable;

public class TheaterThumbnail implements Serializable{
	
	private static final long serialVersionUID = -5935868082807174686L;
	private FullThumbnail full;

	public FullThumbnail getFull() {
		return full;
	}

	public void setFull(FullThumbnail full) {
		this.full = full;
	}

}
