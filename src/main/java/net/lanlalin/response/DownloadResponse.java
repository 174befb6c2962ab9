package net.lanlalin.response;

import java.util.HashMap;

/**
 * An HTTP call's body, or on failure its HTTP status (2 when no answer came) and error text.
 */
public class DownloadResponse extends APIResponse {

	private int errorCode;
	private String errorMessage;
	private String downloadResponse;
	private HashMap<String, String> respHeaders;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getdownloadResponse() {
		return downloadResponse;
	}

	public void setdownloadResponse(String downloadResponse) {
		this.downloadResponse = downloadResponse;
	}

	public void setRespHeaders(HashMap<String, String> respHeaders) {
		this.respHeaders = respHeaders;
	}
}
