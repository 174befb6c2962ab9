package net.lanlalin.model;

import java.io.Serializable;

/**
 * The media file of an ad.
 */
public class AdMediaFile implements Serializable {

	private static final long serialVersionUID = -1740282637290131372L;
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
