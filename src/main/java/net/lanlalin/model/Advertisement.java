package net.lanlalin.model;

import java.io.Serializable;

/**
 * An ad post; isDownloaded is local and holds "true" or "false".
 */
public class Advertisement implements Serializable {

	private static final long serialVersionUID = 6119484316873493402L;
	private long id;
	private String title;
	private AdvertisementCustomField custom_fields;
	private String isDownloaded;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public AdvertisementCustomField getCustom_fields() {
		return custom_fields;
	}

	public void setCustom_fields(AdvertisementCustomField custom_fields) {
		this.custom_fields = custom_fields;
	}

	public String getIsDownloaded() {
		return isDownloaded;
	}

	public void setIsDownloaded(String isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
}
