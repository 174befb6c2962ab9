package net.lanlalin.model;

import java.util.ArrayList;

/**
 * Reply of updatePayment.
 */
public class UpdatePaymentResponse {

	private String status;
	private boolean success;
	private ArrayList<UserSubscriptions> user_subscriptions;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ArrayList<UserSubscriptions> getUser_subscriptions() {
		return user_subscriptions;
	}
}
