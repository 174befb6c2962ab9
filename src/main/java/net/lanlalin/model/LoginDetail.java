package net.lanlalin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user as the login reply sends it and as the user table stores it; also carried between
 * sign-up screens in Intent extras.
 */
public class LoginDetail implements Serializable {

	private static final long serialVersionUID = 3260146531278814561L;
	private long id;
	private String first_name;
	private String last_name;
	private String username;
	private String email;
	private String user_pass;
	private String auth_type;
	private String device_id;
	private String preferred_language;
	private String city;
	private String state;
	private String country;
	private double latitude;
	private double longitude;
	private String te_user_mobile;
	private String status;
	private String error;
	private int code;
	private String cookie;
	private ArrayList<UserSubscriptions> user_subscriptions;
	private int info_share_consent;
	private boolean is_notify;
	private boolean is_call;
	private boolean is_sms;
	private boolean is_mail;
	private String filePath;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUser_pass() {
		return user_pass;
	}

	public void setUser_pass(String user_pass) {
		this.user_pass = user_pass;
	}

	public String getAuth_type() {
		return auth_type;
	}

	public void setAuth_type(String auth_type) {
		this.auth_type = auth_type;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getPreferred_language() {
		return preferred_language;
	}

	public void setPreferred_language(String preferred_language) {
		this.preferred_language = preferred_language;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getTe_user_mobile() {
		return te_user_mobile;
	}

	public void setTe_user_mobile(String te_user_mobile) {
		this.te_user_mobile = te_user_mobile;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getCode() {
		return code;
	}

	public String getCookie() {
		return cookie;
	}

	public ArrayList<UserSubscriptions> getUser_subscriptions() {
		return user_subscriptions;
	}

	public int getInfo_share_consent() {
		return info_share_consent;
	}

	public boolean is_notify() {
		return is_notify;
	}

	public void setIs_notify(boolean is_notify) {
		this.is_notify = is_notify;
	}

	public boolean is_call() {
		return is_call;
	}

	public void setIs_call(boolean is_call) {
		this.is_call = is_call;
	}

	public boolean is_sms() {
		return is_sms;
	}

	public void setIs_sms(boolean is_sms) {
		this.is_sms = is_sms;
	}

	public boolean is_mail() {
		return is_mail;
	}

	public void setIs_mail(boolean is_mail) {
		this.is_mail = is_mail;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
