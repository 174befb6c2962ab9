/*
 * Pairs an availability flag with a version name string; the flag's accessors are isAvailable and
 * setAvailable, which drop the field's is prefix.
 */
package net.lanlalin.model;

public class CriticalResponse {

	private boolean isAvailable;
	private String versionName;
	
	public boolean isAvailable() {
		return isAvailable;
	}
	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
