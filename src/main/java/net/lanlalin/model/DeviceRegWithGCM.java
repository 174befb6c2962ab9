package net.lanlalin.model;

/**
 * Registration of this device for push messages.
 */
public class DeviceRegWithGCM {

	private String device_id;
	private String device_os;
	private String is_ada;
	private String registration_id;

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_os() {
		return device_os;
	}

	public void setDevice_os(String device_os) {
		this.device_os = device_os;
	}

	public String getIs_ada() {
		return is_ada;
	}

	public void setIs_ada(String is_ada) {
		this.is_ada = is_ada;
	}

	public String getRegistration_id() {
		return registration_id;
	}

	public void setRegistration_id(String registration_id) {
		this.registration_id = registration_id;
	}
}
