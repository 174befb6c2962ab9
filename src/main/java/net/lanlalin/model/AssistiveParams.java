/*
 * Carries five independent string values under numeric field names, each stored and returned
 * unchanged by its getter and setter.
 */
package net.lanlalin.model;

/**
 * Unlike the Serializable models in this package, it does not implement Serializable, and every
 * field stays null until set.
 */
public class AssistiveParams {
	private String f_375;
	private String f_750;
	private String f_1250;
	private String f_2250;
	private String f_4500;
	
	public String getF_375() {
		return f_375;
	}
	public void setF_375(String f_375) {
		this.f_375 = f_375;
	}
	public String getF_750() {
		return f_750;
	}
	public void setF_750(String f_750) {
		this.f_750 = f_750;
	}
	public String getF_1250() {
		return f_1250;
	}
	public void setF_1250(String f_1250) {
		this.f_1250 = f_1250;
	}
	public String getF_2250() {
		return f_2250;
	}
	public void setF_2250(String f_2250) {
		this.f_2250 = f_2250;
	}
	public String getF_4500() {
		return f_4500;
	}
	public void setF_4500(String f_4500) {
		this.f_4500 = f_4500;
	}


}
