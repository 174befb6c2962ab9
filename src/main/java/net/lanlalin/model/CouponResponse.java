package net.lanlalin.model;

/**
 * Reply of redeemCoupon.
 */
public class CouponResponse {

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
