package net.lanlalin.model;

/**
 * Reply of initializePayment.
 */
public class InitializePaymentResponse {

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
