package net.lanlalin.model;

/**
 * Reply of get_surveydata; the raw body is cached when the status is "ok".
 */
public class SurveyResponse {

	private String status;
	private Survey survey;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Survey getSurvey() {
		return survey;
	}
}
