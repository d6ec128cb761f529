package org.fenmetor.client.calendar.appointments;

import java.util.Date;
import java.util.Vector;

import org.fenmetor.client.DataItem;
import org.fenmetor.client.calendar.CalendarDate;
import org.fenmetor.client.calendar.DateFormatter;
import org.fenmetor.client.calendar.Day;
import org.fenmetor.client.calendar.RecurrencePattern;

/**
 * Represents an appointment.
 */
public class Appointment extends DataItem {

    private String summary;
    private Date datestamp;
    private Date start;
    private Date end;
    private int alarmMinutes = -1;
    private String location;
    private String description;
    private RecurrencePattern recurrence;

    /**
     * Constructs an empty appointment.
     */
    public Appointment() {}

    /**
     * Constructs an appointment from a string.
     *
     * @param s A string of the form returned by
     * {@link org.fenmetor.client.calendar.appointments.Appointment#toString() toString()}
     */
    public Appointment(String s) {
        // Splits on '\n'; a trailing newline yields a final empty line, which parseLine ignores.
        int pos = 0, end;
        String line;
        do {
            end = s.indexOf('\n', pos);
            if(end == -1) line = s.substring(pos);
            else line = s.substring(pos, end);
            pos = end + 1;
            parseLine(line);
        } while(end != -1);
    }

    /**
     * Gets an appointment's title. This method is equivalent to calling
     * {@link org.fenmetor.client.calendar.appointments.Appointment#getSummary() getSummary()}.
     *
     * @return The appointment's title, or {@code null} if it does not have one
     * @see org.fenmetor.client.DataItem#getTitle()
     */
    public String getTitle() { return getSummary(); }

    public String getSummary() { return summary; }
    public void setSummary(String s) { summary = s; }

    public Date getStart() { return start; }
    public void setStartEnd(Date start, Date end) {
        this.start = start;
        // An end before start is clamped to start, so end is never earlier than start after this
        // call. Both arguments must be non-null.
        if(end.getTime() >= start.getTime()) this.end = end;
        else this.end = start;
    }

    public Date getEnd() { return end; }

    public Date getAlarmTime() {
        if(alarmMinutes < 0) return null;
        // The long literal keeps the product in long arithmetic, so large minute values cannot
        // overflow int.
        return new Date(start.getTime() - (alarmMinutes * 1000L * 60));
    }
    
    /**
     * Stores whole minutes before start, truncating toward zero; an alarm 90 seconds before start
     * gives 1. A time after start gives a negative value, which reads as no alarm.
     */
    public void setAlarmTime(Date d) {
        if(d == null) alarmMinutes = -1;
        else
            alarmMinutes =
                (int)((start.getTime() - d.getTime()) / (1000 * 60));
    }
    
    /**
     *
     * @return The number of minutes before the event occurs that an alarm is
     * set. Negative values mean that no alarm is set.
     */
    public int getAlarmMinutes() { return alarmMinutes; }
    public void setAlarmMinutes(int m) { alarmMinutes = m; }

    public String getLocation() { return location; }
    public void setLocation(String s) { location = s; }
    
    public String getDescription() { return description; }
    public void setDescription(String s) { description = s; }

    /**
     * @return This appointment's recurrence pattern, or {@code null} if it
     * isn't recurring.
     */
    public RecurrencePattern getRecurrence() { return recurrence; }
    
    /**
     * Returns whether this appointment recurs.
     * @return true if this appointment has a recurrence pattern of a type
     * other than none.
     */
    public boolean hasRecurrence() {
        return (recurrence != null) &&
               (recurrence.getType() != RecurrencePattern.REC_NONE);
    }

    public void setRecurrence(RecurrencePattern r) { recurrence = r; }

    private void parseLine(String s) {
        if(s.endsWith("\r"))
            s = s.substring(0, s.length() - 1);
        // UID is not chained into the else-if below, so a UID line is also tested against every
        // other prefix; none of them match, so this has no side effect.
        if(s.startsWith("UID:"))
            id = s.substring(4);
        if(s.startsWith("SUMMARY:"))
            summary = decode(s.substring(8));
        else if(s.startsWith("LOCATION:"))
            location = decode(s.substring(9));
        else if(s.startsWith("RRULE:")) {
            Vector v = null;
            if(recurrence != null) v = recurrence.getExceptions();
            recurrence = new RecurrencePattern(s.substring(6));
            if(v != null) recurrence.setExceptions(v);
        }
        else if(s.startsWith("EXDATE:")) {
            // An EXDATE before any RRULE creates a pattern from an empty rule only to hold the
            // exceptions, so hasRecurrence() must check the type as well as null.
            if(recurrence == null)
                recurrence = new RecurrencePattern("");
            recurrence.parseExceptions(s.substring(7));
        }
        else if(s.startsWith("TRIGGER")) {
            int index = s.indexOf(':');
            if(index != -1)
                setAlarmTime(DateFormatter.iCalToDate(s.substring(index + 1)));
        }
        else if(s.startsWith("DESCRIPTION:"))
            description = decode(s.substring(12));
        else if(s.startsWith("DTSTAMP:"))
            datestamp = DateFormatter.iCalToDate(s.substring(8));
        else if(s.startsWith("DTSTART:"))
            start = DateFormatter.iCalToDate(s.substring(8));
        else if(s.startsWith("DTEND:"))
            end = DateFormatter.iCalToDate(s.substring(6));
    }

    /**
     * Checks whether an appointment occurs on a particular day.
     *
     * @param d A {@link org.fenmetor.client.calendar.Day Day} object representing
     * a date
     * @return true if the appointment occurs on the given date
     */
    public boolean isOnDay(Day d) {
        Day s = new Day(getStart());
        Day e = new Day(getEnd());
        boolean ret = s.compare(d) <= 0 && e.compare(d) >= 0;
        // Recurrence is only checked for days after the end of the first occurrence; days before
        // the start are never matched.
        if(!ret && e.compare(d) < 0 && recurrence != null) {
            if(!recurrence.isException(d)) {
                Day repEnd = recurrence.getRepeatUntil();
                if((repEnd != null) && (repEnd.compare(d) < 0))
                    return false;

                int type = recurrence.getType();
                switch(type) {
                    case RecurrencePattern.REC_DAILY:
                        ret = true;
                        break;
                    case RecurrencePattern.REC_WEEKLY:
                        ret = (s.getDayOfWeek() == d.getDayOfWeek());
                        break;
                    // Monthly and yearly match on day of month; for yearly the month must match
                    // too, so a start on the 31st never recurs in shorter months.
                    case RecurrencePattern.REC_MONTHLY:
                    case RecurrencePattern.REC_YEARLY:
                        CalendarDate cdStart = new CalendarDate(s);
                        CalendarDate cdThisDay = new CalendarDate(d);
                        ret = (cdStart.getDayOfMonth() ==
                               cdThisDay.getDayOfMonth());
                        if(ret &&
                           (type == RecurrencePattern.REC_YEARLY))
                            ret = (cdStart.getMonth() ==
                                   cdThisDay.getMonth());
                }
            }
        }
        return ret;
    }
    
    /**
     * Compares this appointment to another appointment to see if it starts
     * sooner, later, or at the same time.
     *
     * @param other Another appointment
     * @return 0 if the appointments start at the same time, {@code > 0} if this
     * appointment starts later, or {@code < 0} if this appointment starts
     * sooner
     */
    public int compareTo(Appointment other) {
        // Compares as longs with explicit branches rather than subtracting, which could overflow
        // when cast to int.
        long another = other.getStart().getTime();
        long me = getStart().getTime();
        if(me < another) return -1;
        else if(me > another) return 1;
        else return 0;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("BEGIN:VCALENDAR\n");
        sb.append("VERSION:2.0\n");
        sb.append("BEGIN:VEVENT\n");
        sb.append("UID:");
        sb.append(id);
        sb.append('\n');
        sb.append("DTSTAMP:");
        sb.append(DateFormatter.dateToICal(datestamp));
        sb.append('\n');
        sb.append("DTSTART:");
        sb.append(DateFormatter.dateToICal(start));
        sb.append('\n');
        sb.append("DTEND:");
        sb.append(DateFormatter.dateToICal(end));
        sb.append('\n');
        sb.append("SUMMARY:");
        sb.append(encode(summary));
        sb.append('\n');
        // The recurrence's toString() supplies its own line endings.
        if(recurrence != null)
            sb.append(recurrence.toString());
        // VALARM sits inside VEVENT as an absolute DATE-TIME trigger, which the TRIGGER branch of
        // parseLine reads back.
        Date alarm = getAlarmTime();
        if(alarm != null) {
            sb.append("BEGIN:VALARM\n");
            sb.append("TRIGGER;VALUE=DATE-TIME:");
            sb.append(DateFormatter.dateToICal(alarm));
            sb.append('\n');
            sb.append("END:VALARM\n");
        }
        sb.append("LOCATION:");
        sb.append(encode(location));
        sb.append('\n');
        sb.append("DESCRIPTION:");
        sb.append(encode(description));
        sb.append('\n');
        sb.append("END:VEVENT\n");
        sb.append("END:VCALENDAR\n");
        return sb.toString();
    }
}
