package net.lanlalin.model;

/**
 * A language: key is its code, language its display name.
 */
public class Language {

	private String key;
	private String language;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
