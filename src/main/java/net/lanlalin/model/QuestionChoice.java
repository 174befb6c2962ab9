/*
 * Serializable choice of a survey question, an int id plus a label, with plain accessors and no
 * checks.
 */
package net.lanlalin.model;

import java.io.Serializable;

public class QuestionChoice implements Serializable {

    private int ch_id;
    private String ch_label;

    public int getCh_id() {
        return ch_id;
    }

    public void setCh_id(int ch_id) {
        this.ch_id = ch_id;
    }

    public String getCh_label() {
        return ch_label;
    }

    public void setCh_label(String ch_label) {
        this.ch_label = ch_label;
    }
}
