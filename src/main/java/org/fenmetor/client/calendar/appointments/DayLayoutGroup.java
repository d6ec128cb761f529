/*
 * Holds the appointment layouts of one group, with a column count that starts at one and only
 * grows through addColumn. Adding a layout links it back to this group. getIntersectingColumns
 * gathers the columns of stored layouts that intersect a given layout, and a column can appear
 * more than once.
 */
package org.fenmetor.client.calendar.appointments;

import java.util.Vector;

class DayLayoutGroup {

	private Vector appointmentLayouts;
	private int columns;

	public DayLayoutGroup() {
		appointmentLayouts = new Vector();
		columns = 1;
	}

	public void addLayout(AppointmentLayout appointmentLayout) {
		appointmentLayout.setGroup(this);
		appointmentLayouts.addElement(appointmentLayout);
	}

	public int size() {
		return appointmentLayouts.size();
	}

	public Vector getIntersectingColumns(AppointmentLayout appointmentLayout) {
		Vector collidingColumns = new Vector();
		for (int aptIndex = 0; aptIndex < appointmentLayouts.size(); ++aptIndex) {
			AppointmentLayout apt = get(aptIndex);
			if (apt.intersects(appointmentLayout)) {
				int col = apt.getColumn();
				collidingColumns.addElement(new Integer(col));
			}
		}

		return collidingColumns;
	}

	public AppointmentLayout get(int i) {
		return ((AppointmentLayout) appointmentLayouts.elementAt(i));
	}

	public int getColumns() {
		return columns;
	}

	public void addColumn() {
		++columns;
	}

}
