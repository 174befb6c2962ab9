/*
 * Serializable survey question holding an id, a label, a type string and a list of choices, all
 * set and read directly.
 */
package net.lanlalin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape and any change to
 * its fields makes older serialized copies fail to load.
 */
public class Question implements Serializable {

	private int ques_id;
	private String ques_label;
	private ArrayList<QuestionChoice> ques_choices;
    private String ques_type;

    public String getQues_type() {
        return ques_type;
    }

    public void setQues_type(String ques_type) {
        this.ques_type = ques_type;
    }

    /**
     * Returns the stored list, so edits made by the caller change this question's choices.
     */
    public ArrayList<QuestionChoice> getQues_choices() {
		return ques_choices;
	}

	public void setQues_choices(ArrayList<QuestionChoice> ques_choices) {
		this.ques_choices = ques_choices;
	}

	public String getQues_label() {
		return ques_label;
	}

	public void setQues_label(String ques_label) {
		this.ques_label = ques_label;
	}

	public int getQues_id() {
		return ques_id;
	}

	public void setQues_id(int ques_id) {
		this.ques_id = ques_id;
	}

}
