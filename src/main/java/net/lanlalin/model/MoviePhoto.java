package net.lanlalin.model;

import java.io.Serializable;

/**
 * A movie photo; photo is an image URL.
 */
public class MoviePhoto implements Serializable {

	private static final long serialVersionUID = -3178842365061404262L;
	private long photo_id;
	private String lang;
	private String photo;
	private int index;

	public long getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(long photo_id) {
		this.photo_id = photo_id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
