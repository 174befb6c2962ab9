/*
 * Stores one warning as five parallel text fields named by language code, each with its own getter
 * and setter.
 */
package net.lanlalin.model;

public class WarningMessage {
	
	/**
	 * Any of these may stay null, and nothing here picks a fallback, so a caller choosing one must
	 * handle missing text.
	 */
	private String en_text;
	private String es_text;
	private String pt_text;
	private String zh_text;
	private String ko_text;

	public String getEn_text() {
		return en_text;
	}

	public void setEn_text(String en_text) {
		this.en_text = en_text;
	}

	public String getEs_text() {
		return es_text;
	}

	public void setEs_text(String es_text) {
		this.es_text = es_text;
	}
	
	public String getPt_text() {
		return pt_text;
	}

	public void setPt_text(String pt_text) {
		this.pt_text = pt_text;
	}

	public String getZh_text() {
		return zh_text;
	}

	public void setZh_text(String zh_text) {
		this.zh_text = zh_text;
	}

	public String getKo_text() {
		return ko_text;
	}

	public void setKo_text(String ko_text) {
		this.ko_text = ko_text;
	}

}
