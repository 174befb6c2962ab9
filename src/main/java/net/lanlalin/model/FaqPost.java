package net.lanlalin.model;

/**
 * A FAQ post: the question is the title.
 */
public class FaqPost {

	private String title;
	private FaqCustomField custom_fields;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public FaqCustomField getCustom_fields() {
		return custom_fields;
	}

	public void setCustom_fields(FaqCustomField custom_fields) {
		this.custom_fields = custom_fields;
	}
}
