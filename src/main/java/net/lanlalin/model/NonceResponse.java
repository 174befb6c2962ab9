package net.lanlalin.model;

/**
 * Reply of get_nonce.
 */
public class NonceResponse {

	private String status;
	private String error;
	private String nonce;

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

	public String getNonce() {
		return nonce;
	}
}
