package net.lanlalin.model;

/**
 * The answer of a FAQ post.
 */
public class FaqCustomField {

	private String answer;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
