package net.lanlalin.model;

import java.io.Serializable;

/**
 * A rating and review of a movie; name holds the reviewer's email.
 */
public class MovieComment implements Serializable {

	private static final long serialVersionUID = -4671592409357418843L;
	private long id;
	private String rating;
	private String name;
	private String content;
	private String date;
	private String email;
	private CommentAuthor author;
	private long comment_id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public CommentAuthor getAuthor() {
		return author;
	}

	public void setAuthor(CommentAuthor author) {
		this.author = author;
	}

	public void setComment_id(long comment_id) {
		this.comment_id = comment_id;
	}
}
