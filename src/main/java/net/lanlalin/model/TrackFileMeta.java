package net.lanlalin.model;

import java.io.Serializable;

/**
 * File details of a track; ext is the audio file type.
 */
public class TrackFileMeta implements Serializable {

	private static final long serialVersionUID = -6532218466905431937L;
	private String ext;

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
