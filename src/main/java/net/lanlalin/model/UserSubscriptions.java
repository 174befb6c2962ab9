/*
 * Carries one subscription record: a type and a device id as strings, plus counts, an id and two
 * time values as numbers, all exposed through plain getters and setters with no validation.
 */
package net.lanlalin.model;

import java.io.Serializable;

public class UserSubscriptions implements Serializable {
	private String subscription_type;
	private String device_id;

	/**
	 * These numeric fields are set to zero explicitly, which matches Java's default, so an object
	 * whose setters never ran reports zero counts, id and dates while both strings stay null.
	 */
	private int subscription_available_count = 0;
	private long subscription_end_date = 0;
	private long subscription_id = 0;
	private	long purchase_date = 0;
	private int subscription_total_count = 0;

	public long getPurchase_date() {
		return purchase_date;
	}

	public void setPurchase_date(long purchase_date) {
		this.purchase_date = purchase_date;
	}

	public String getSubscription_type() {
		return subscription_type;
	}

	public void setSubscription_type(String subscription_type) {
		this.subscription_type = subscription_type;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public int getSubscription_available_count() {
		return subscription_available_count;
	}

	/**
	 * No check ties the available count to the total count, and either setter accepts any int,
	 * negatives included.
	 */
	public void setSubscription_available_count(int subscription_available_count) {
		this.subscription_available_count = subscription_available_count;
	}

	public long getSubscription_id() {
		return subscription_id;
	}

	public void setSubscription_id(long subscription_id) {
		this.subscription_id = subscription_id;
	}

	public long getSubscription_end_date() {
		return subscription_end_date;
	}

	public void setSubscription_end_date(long subscription_end_date) {
		this.subscription_end_date = subscription_end_date;
	}

	public int getSubscription_total_count() {
		return subscription_total_count;
	}

	public void setSubscription_total_count(int subscription_total_count) {
		this.subscription_total_count = subscription_total_count;
	}

}
