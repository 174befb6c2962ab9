/*
 * Serializable survey: a title, an id, a language id, a movie id, a mandatory flag and a list of
 * questions, all stored and returned as given.
 */
package net.lanlalin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so one is computed from the class shape; the nested questions
 * and choices are Serializable, so the whole tree can be written.
 */
public class Survey implements Serializable {

    private String title;
    private int survey_id;
    private String lang_id;
    private ArrayList<Question> ques;
    /**
     * Starts false until setIs_mandatory is called.
     */
    private boolean is_mandatory;
    private long movie_id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(int survey_id) {
        this.survey_id = survey_id;
    }

    public String getLang_id() {
        return lang_id;
    }

    public void setLang_id(String lang_id) {
        this.lang_id = lang_id;
    }

    public ArrayList<Question> getQues() {
        return ques;
    }

    public void setQues(ArrayList<Question> ques) {
        this.ques = ques;
    }

    public boolean is_mandatory() {
        return is_mandatory;
    }

    public void setIs_mandatory(boolean is_mandatory) {
        this.is_mandatory = is_mandatory;
    }

    public long getMovie_id() {
        return movie_id;
    }

    public void setMovie_id(long movie_id) {
        this.movie_id = movie_id;
    }
}
