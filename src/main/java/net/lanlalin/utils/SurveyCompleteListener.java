package net.lanlalin.utils;

/**
 * Callback fired when a survey is completed.
 */
public interface SurveyCompleteListener {
    void surveyCompleted();
}
