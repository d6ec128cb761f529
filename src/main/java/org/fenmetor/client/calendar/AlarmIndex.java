package org.fenmetor.client.calendar;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.Resources;
import org.fenmetor.client.calendar.appointments.Appointment;
import org.fenmetor.client.calendar.tasks.Task;

/**
 * The alarm times of the appointments (type 7) or tasks (type 8), stored as "id;time" lines in
 * that type's folder. Alarms still ahead are scheduled on a Timer while the program runs; when one
 * comes, an alert shows the item's title and the alarm sound plays.
 */
public class AlarmIndex {

	private static final String FILE_NAME = "alarmindex";

	private int type;
	private DataAccess dataAccess;
	private Timer timer;

	/**
	 * Item id to a Vector of its Alarms; one id can hold many times, one per recurrence.
	 */
	private Hashtable alarms;

	public AlarmIndex(int type) {
		this.type = type;
		dataAccess = DataAccess.getInstance();
		timer = new Timer();
		alarms = new Hashtable();
	}

	/**
	 * Replaces the alarms held with the stored ones. Those already past are kept but not
	 * scheduled, so they stay silent.
	 */
	public void load() {
		// Alarms are cancelled before the table is cleared. Otherwise the old tasks would stay on
		// the timer and still ring.
		cancelAll();
		alarms.clear();

		// trim() drops the trailing newline that save() writes. Empty text gives one empty line,
		// which has no ';' and is skipped.
		String data = dataAccess.loadText(type, FILE_NAME).trim();
		int pos = 0;
		int end;
		do {
			end = data.indexOf('\n', pos);
			String line;
			if (end == -1) line = data.substring(pos);
			else line = data.substring(pos, end);
			// When end is -1, pos becomes 0, but the loop ends anyway.
			pos = end + 1;

			// The id is the text before the first ';'. Ids made by DataItem.newId contain none.
			int separator = line.indexOf(';');
			if (separator != -1) {
				// A line whose time cannot be read is not held, so it disappears from the file at
				// the next save().
				Date time = DateFormatter.iCalToDate(line.substring(separator + 1));
				if (time != null) {
					put(line.substring(0, separator), time);
				}
			}
		} while (end != -1);
	}

	/**
	 * Adds and saves an alarm; one already held for this id at the same second is not added
	 * again.
	 */
	public void add(String id, Date time) {
		// Matching uses the stored form, so times that differ only in milliseconds count as the
		// same alarm.
		if (find(id, time) == null) {
			put(id, time);
			save();
		}
	}

	/**
	 * Removes every alarm of the item.
	 */
	public void delete(String id) {
		Vector itemAlarms = (Vector) alarms.remove(id);
		if (itemAlarms != null) {
			for (int i = 0; i < itemAlarms.size(); i++) {
				((Alarm) itemAlarms.elementAt(i)).cancel();
			}
			// The file is written only when the item had alarms.
			save();
		}
	}

	/**
	 * Removes the item's alarm at that time (to the second), such as that of one recurrence.
	 */
	public void delete(String id, Date time) {
		Alarm alarm = find(id, time);
		if (alarm != null) {
			alarm.cancel();
			Vector itemAlarms = (Vector) alarms.get(id);
			// This list exists because find() found the alarm in it.
			itemAlarms.removeElement(alarm);
			if (itemAlarms.isEmpty()) {
				alarms.remove(id);
			}
			save();
		}
	}

	public void deleteAll() {
		cancelAll();
		alarms.clear();
		save();
	}

	/**
	 * Holds the alarm and schedules it when its time is still ahead.
	 */
	private void put(String id, Date time) {
		Vector itemAlarms = (Vector) alarms.get(id);
		if (itemAlarms == null) {
			itemAlarms = new Vector();
			alarms.put(id, itemAlarms);
		}
		Alarm alarm = new Alarm(id, time);
		itemAlarms.addElement(alarm);
		// Past times are still held and saved. Only future ones are scheduled, because a task
		// scheduled for a past Date runs at once.
		if (time.getTime() > System.currentTimeMillis()) {
			// All alarms run on this Timer's single thread, so ring() runs there and not on the UI
			// thread.
			timer.schedule(alarm, time);
		}
	}

	/**
	 * Times are compared in their stored form, whole seconds.
	 */
	private Alarm find(String id, Date time) {
		Vector itemAlarms = (Vector) alarms.get(id);
		if (itemAlarms != null) {
			String iCalTime = DateFormatter.dateToICal(time);
			for (int i = 0; i < itemAlarms.size(); i++) {
				Alarm alarm = (Alarm) itemAlarms.elementAt(i);
				if (alarm.iCalTime.equals(iCalTime)) {
					return alarm;
				}
			}
		}
		return null;
	}

	private void cancelAll() {
		Enumeration lists = alarms.elements();
		while (lists.hasMoreElements()) {
			Vector itemAlarms = (Vector) lists.nextElement();
			for (int i = 0; i < itemAlarms.size(); i++) {
				((Alarm) itemAlarms.elementAt(i)).cancel();
			}
		}
	}

	private void save() {
		StringBuffer data = new StringBuffer();
		// Lines are written in the Hashtable's order, not the order in which they were added.
		Enumeration ids = alarms.keys();
		while (ids.hasMoreElements()) {
			String id = (String) ids.nextElement();
			Vector itemAlarms = (Vector) alarms.get(id);
			for (int i = 0; i < itemAlarms.size(); i++) {
				data.append(id);
				data.append(';');
				data.append(((Alarm) itemAlarms.elementAt(i)).iCalTime);
				data.append('\n');
			}
		}
		dataAccess.saveText(type, FILE_NAME, data.toString());
	}

	/**
	 * Shows an alert with the stored item's title and plays the alarm sound.
	 */
	private void ring(String id) {
		// The item is read when the alarm comes, so the alert shows its current title.
		String text = dataAccess.loadText(type, id);
		String title;
		String kind;
		if (type == DataAccess.TASK) {
			title = new Task(text).getTitle();
			kind = Resources.get(Resources.TASK);
		} else {
			title = new Appointment(text).getTitle();
			kind = Resources.get(Resources.APPOINTMENT);
		}
		Alert alert = new Alert(kind, title, null, AlertType.ALARM);
		alert.setTimeout(Alert.FOREVER);
		DisplayController.setCurrentScreen(alert);
		DisplayController.playSound(AlertType.ALARM);
	}

	/**
	 * One alarm time of one item; a cancelled one cannot be scheduled again, so load() makes new
	 * ones.
	 */
	private class Alarm extends TimerTask {
		private String id;
		private String iCalTime;

		public Alarm(String id, Date time) {
			this.id = id;
			iCalTime = DateFormatter.dateToICal(time);
		}

		public void run() {
			ring(id);
		}
	}

}
