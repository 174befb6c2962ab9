package net.lanlalin.model;

/**
 * A subscription plan post.
 */
public class SubscriptionPost {

	private long id;
	private String title;
	private SubscriptionCustomField custom_fields;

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

	public SubscriptionCustomField getCustom_fields() {
		return custom_fields;
	}

	public void setCustom_fields(SubscriptionCustomField custom_fields) {
		this.custom_fields = custom_fields;
	}
}
