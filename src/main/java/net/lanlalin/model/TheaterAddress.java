package net.lanlalin.model;

import java.io.Serializable;

/**
 * One entry of a theater's address list; no part of it is read.
 */
public class TheaterAddress implements Serializable {

	private static final long serialVersionUID = 2190383702530361207L;

}
