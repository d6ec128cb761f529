/*
 * Places one appointment on a given day's timeline: the constructor turns the appointment into a
 * start and end time of day with a minimum visible length, and a shared DayLayoutGroup supplies
 * the column count and the neighbours. intersects tests whether two spans overlap, and the getNext
 * methods search the group for the adjacent layout above, below, left or right. Until setGroup is
 * called, getTotalColumns returns 1 and every getNext method returns null.
 */
package org.fenmetor.client.calendar.appointments;

import org.fenmetor.client.calendar.Day;
import org.fenmetor.client.calendar.TimeOfDay;

class AppointmentLayout {

    private Appointment appointment;
    private TimeOfDay start, end;
    private int column;
    private DayLayoutGroup group;

    public AppointmentLayout(Appointment a, Day d) {
        appointment = a;

        start = new TimeOfDay(a.getStart());
        Day s = new Day(a.getStart());
        end = new TimeOfDay(a.getEnd());
        Day e = new Day(a.getEnd());
        // A non-recurring appointment that starts or ends on another day is clipped to midnight at
        // that end. A recurring one keeps its own times of day on every occurrence.
        if(a.getRecurrence() == null) {
            if(s.compare(d) != 0)
                start = new TimeOfDay(0);
            if(e.compare(d) != 0)
                end = new TimeOfDay(TimeOfDay.SECONDS_IN_DAY);
        }

        final int MIN_MINUTES = 15;
        // Example: 10:00–10:05 is shorter than 900 seconds, so end becomes 10:15. Only when start
        // plus 900 seconds would pass the end of the day is start moved back to 15 minutes before
        // end instead.
        if(end.getSecondsToday() - start.getSecondsToday() < MIN_MINUTES * 60)
            if(start.getSecondsToday() + MIN_MINUTES * 60 <= TimeOfDay.SECONDS_IN_DAY)
                end = new TimeOfDay(start.getSecondsToday() + MIN_MINUTES * 60);
            else
                start = new TimeOfDay(end.getSecondsToday() - MIN_MINUTES * 60);

        // Columns are counted from 1 here, and setColumn can change the value later.
        column = 1;
    }

    public Appointment getAppointment() { return appointment; }
    public TimeOfDay getStart() { return start; }
    public TimeOfDay getEnd() { return end; }
    public int getColumn() { return column; }
    public void setColumn(int c) { column = c; }
    public int getTotalColumns() {
        return (group == null) ? 1 : group.getColumns();
    }
    public void setGroup(DayLayoutGroup g) { group = g; }

    public boolean intersects(AppointmentLayout other) {
        return intersects(other.getStart(), other.getEnd());
    }

    public boolean intersects(TimeOfDay start, TimeOfDay end) {
        int st = start.getSecondsToday();
        int et = end.getSecondsToday();
        int ms = this.start.getSecondsToday();
        int me = this.end.getSecondsToday();
        // Spans are half-open, so 9:00–10:00 and 10:00–11:00 do not intersect. The third case
        // catches this span fully enclosing the other.
        return (ms >= st && ms < et) || (me > st && me <= et) ||
               (ms < st && me > et);
    }

    public AppointmentLayout getNextUp() {
        AppointmentLayout ret = null;
        if(group != null)
            for(int i = group.size() - 1; i >= 0 && ret == null; i--) {
                AppointmentLayout other = group.get(i);
                if(other.getColumn() == column &&
                   other.getStart().getSecondsToday() <
                   start.getSecondsToday())
                    ret = other;
            }
        return ret;
    }

    public AppointmentLayout getNextDown() {
        AppointmentLayout ret = null;
        if(group != null)
            for(int i = 0; i < group.size() && ret == null; i++) {
                AppointmentLayout other = group.get(i);
                if(other.getColumn() == column &&
                   other.getStart().getSecondsToday() >
                   start.getSecondsToday())
                    ret = other;
            }
        return ret;
    }

    public AppointmentLayout getNextRight() {
        AppointmentLayout ret = null;
        if(group != null)
            for(int i = 0; i < group.size() && ret == null; i++) {
                AppointmentLayout other = group.get(i);
                // Takes the first layout in the next column, whatever its time.
                if(other.getColumn() == column + 1)
                    ret = other;
            }
        return ret;
    }

    public AppointmentLayout getNextLeft() {
        AppointmentLayout ret = null;
        if(group != null)
            for(int i = 0; i < group.size() && ret == null; i++) {
                AppointmentLayout other = group.get(i);
                if(other.getColumn() == column - 1)
                    ret = other;
            }
        return ret;
    }
}
