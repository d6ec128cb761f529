/*
 * Holds an id string and the Day it refers to; neither is changed after construction.
 */
package org.fenmetor.client.calendar;

public class Occurrence {
	private String id;
	private Day day;

	public Occurrence(String id, Day day) {
		this.id = id;
		this.day = day;
	}

	public String getId() {
		return id;
	}

	public Day getDay() {
		return day;
	}

}
