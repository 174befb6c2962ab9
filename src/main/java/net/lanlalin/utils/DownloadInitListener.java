/*
 * Callbacks through which a download's start, cancellation and a fetched SurveyResponse are
 * reported.
 */
package net.lanlalin.utils;

import net.lanlalin.model.MoviePost;
import net.lanlalin.model.SurveyResponse;

/**
 * DownloadInit listener interface
 */
public interface DownloadInitListener {

    void downloadInit(MoviePost moviePost, boolean isSynVoiceAvailable);
    void downloadCancelled();

    void surveyDownloaded(SurveyResponse surveyResponse);

}
