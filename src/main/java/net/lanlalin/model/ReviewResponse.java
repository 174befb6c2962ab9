package net.lanlalin.model;

/**
 * Reply of post_comment.
 */
public class ReviewResponse {

	private String status;
	private String error;
	private int code;
	private long comment_id;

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

	public long getComment_id() {
		return comment_id;
	}
}
