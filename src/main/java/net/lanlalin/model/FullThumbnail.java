package net.lanlalin.model;

import java.io.Serializable;

/**
 * The full-size image of a post.
 */
public class FullThumbnail implements Serializable {

	private static final long serialVersionUID = 4090652309437766417L;
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
