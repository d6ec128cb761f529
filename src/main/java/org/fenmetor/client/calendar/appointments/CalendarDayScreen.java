package org.fenmetor.client.calendar.appointments;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.fenmetor.client.Color;
import org.fenmetor.client.Commands;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.HierarchyScreen;
import org.fenmetor.client.Refreshable;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;
import org.fenmetor.client.calendar.CalendarDate;
import org.fenmetor.client.calendar.Day;
import org.fenmetor.client.calendar.TimeOfDay;

/**
 * One day's hours with each appointment as a block; appointments that overlap share a
 * DayLayoutGroup and stand side by side. The selection is an appointment or, when none is
 * selected, an hour row (the hour a new appointment starts at).
 */
public class CalendarDayScreen extends Canvas implements CommandListener, HierarchyScreen,
		Refreshable {

	private static final int FIRST_WORKING_HOUR = 8;

	private Displayable parentScreen;
	private Day day;
	/**
	 * AppointmentLayouts of the day in start order.
	 */
	private Vector layouts = new Vector();
	private AppointmentLayout selectedLayout;
	private int selectedHour = FIRST_WORKING_HOUR;
	/**
	 * The hour shown in the first row.
	 */
	private int topHour = FIRST_WORKING_HOUR;
	private FindAppointmentScreen findScreen;
	private Command addAppointmentCommand;

	public CalendarDayScreen(Displayable parentScreen) {
		this.parentScreen = parentScreen;
		setTitle(Resources.get(Resources.CALENDAR));
		day = Day.today();
		findScreen = new FindAppointmentScreen(Resources.get(Resources.FIND), this, this);

		addAppointmentCommand = new Command(Resources.get(Resources.ADD_APPOINTMENT),
				Command.SCREEN, 1);
		addCommand(Commands.getShowItemCommand());
		addCommand(addAppointmentCommand);
		addCommand(Commands.getFindCommand());
		addCommand(Commands.getBackCommand());
		setCommandListener(this);
	}

	public Displayable getParentScreen() {
		return parentScreen;
	}

	/**
	 * Shows the given day with its first appointment selected, or 8:00 when it has none.
	 */
	public void setDate(CalendarDate date) {
		day = date.getDay();
		// The selection is cleared first, so refreshData cannot carry the old day's appointment
		// over by its id.
		selectedLayout = null;
		refreshData();
		// This replaces whatever selection refreshData made.
		if (!layouts.isEmpty()) {
			select((AppointmentLayout) layouts.elementAt(0));
		} else {
			selectHour(FIRST_WORKING_HOUR);
		}
	}

	/**
	 * Selects the appointment with this id on the shown day, if it is there.
	 */
	public void setSelectedAppointment(String id) {
		for (int i = 0; i < layouts.size(); i++) {
			AppointmentLayout layout = (AppointmentLayout) layouts.elementAt(i);
			if (layout.getAppointment().getId().equals(id)) {
				// There is no break, so if the id appears more than once, the last layout with it
				// is selected.
				select(layout);
			}
		}
		repaint();
	}

	/**
	 * Reads the day's appointments again and lays them out; the selected appointment stays
	 * selected when it is still there, else one within the selected hour is selected.
	 */
	public void refreshData() {
		String selectedId = null;
		if (selectedLayout != null) {
			selectedId = selectedLayout.getAppointment().getId();
		}
		selectedLayout = null;

		// The Scheduler sorts by start date, which for a recurrence is its first day, so the
		// layouts are sorted again by their time of day on this day
		layouts = new Vector();
		Vector appointments = Scheduler.getInstance().getAppointmentsForDay(day);
		for (int i = 0; i < appointments.size(); i++) {
			AppointmentLayout layout = new AppointmentLayout(
					(Appointment) appointments.elementAt(i), day);
			// Inserting from the end with a strict '>' keeps equal starts in the Scheduler's
			// order, so the sort is stable.
			int index = layouts.size();
			while (index > 0 && ((AppointmentLayout) layouts.elementAt(index - 1)).getStart()
					.getSecondsToday() > layout.getStart().getSecondsToday()) {
				index--;
			}
			layouts.insertElementAt(layout, index);
		}

		DayLayoutGroup group = null;
		int groupEnd = 0;
		for (int i = 0; i < layouts.size(); i++) {
			AppointmentLayout layout = (AppointmentLayout) layouts.elementAt(i);
			// A layout starting before the group's latest end overlaps the group, so it joins it
			if (group == null || layout.getStart().getSecondsToday() >= groupEnd) {
				group = new DayLayoutGroup();
				groupEnd = 0;
			}
			// The lowest column none of its overlapping layouts use
			Vector usedColumns = group.getIntersectingColumns(layout);
			// Columns are numbered from 1.
			int column = 1;
			while (usedColumns.contains(new Integer(column))) {
				column++;
			}
			if (column > group.getColumns()) {
				group.addColumn();
			}
			layout.setColumn(column);
			group.addLayout(layout);
			// The group's end is the latest end of its members. A short block that ends early does
			// not close a group that a longer one keeps open.
			groupEnd = Math.max(groupEnd, layout.getEnd().getSecondsToday());

			if (layout.getAppointment().getId().equals(selectedId)) {
				selectedLayout = layout;
			}
		}
		if (selectedLayout == null) {
			// If the old appointment is gone, the selected hour decides the selection.
			selectAtHour();
		}
		repaint();
	}

	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		Font font = Font.getDefaultFont();
		Font boldFont = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
		int fontHeight = font.getHeight();

		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);

		// Weekday and date
		g.setColor(Color.BLACK);
		g.setFont(boldFont);
		g.drawString(Resources.get(CalendarMonthScreen.WEEKDAYS[day.getDayOfWeek()]) + " "
				+ day.getCalendarDate().formatShort(), w / 2, 2, Graphics.HCENTER | Graphics.TOP);

		int top = fontHeight + 4;
		// Each hour row is two lines of text tall.
		int rowHeight = 2 * fontHeight;
		int rows = getRows();
		// The label column fits the widest "HH:MM" plus a 4-pixel margin.
		int labelWidth = font.stringWidth("00:00") + 4;
		g.setFont(font);

		// Hour rows, the selected one filled when no appointment is selected
		for (int row = 0; row < rows && topHour + row < 24; row++) {
			int y = top + row * rowHeight;
			if (selectedLayout == null && topHour + row == selectedHour) {
				g.setColor(Color.YELLOW);
				g.fillRect(0, y, w, rowHeight);
			}
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(0, y, w, y);
			g.setColor(Color.BLACK);
			g.drawString(new TimeOfDay((topHour + row) * 3600).toString(), 2, y + 1,
					Graphics.LEFT | Graphics.TOP);
		}

		// Appointment blocks, clipped to the rows
		g.setClip(0, top, w, h - top);
		for (int i = 0; i < layouts.size(); i++) {
			AppointmentLayout layout = (AppointmentLayout) layouts.elementAt(i);
			// Each block's width depends on its own group's column count. For example, (176 - 36)
			// / 2 gives 70 pixels for each of two columns.
			int columnWidth = (w - labelWidth) / layout.getTotalColumns();
			int x = labelWidth + (layout.getColumn() - 1) * columnWidth;
			// Seconds since topHour are scaled to pixels before dividing. For example, with
			// topHour 8, start 9:30 and rowHeight 30, (34200 - 28800) * 30 / 3600 = 45.
			int y = top + (layout.getStart().getSecondsToday() - topHour * 3600) * rowHeight / 3600;
			int height = (layout.getEnd().getSecondsToday() - layout.getStart().getSecondsToday())
					* rowHeight / 3600;
			boolean selected = layout == selectedLayout;

			g.setColor(selected ? Color.BLUE : Color.CYAN);
			g.fillRect(x, y, columnWidth - 1, height - 1);
			g.setColor(Color.BLACK);
			g.drawRect(x, y, columnWidth - 1, height - 1);

			String title = layout.getAppointment().getTitle();
			if (title != null) {
				// clipRect narrows the current clip, so the title is cut at the block's edges. The
				// next line restores the row area.
				g.clipRect(x, y, columnWidth - 1, height - 1);
				g.setColor(selected ? Color.WHITE : Color.BLACK);
				g.drawString(title, x + 2, y + 1, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, top, w, h - top);
			}
		}
		// The clip is reset to the whole canvas after drawing.
		g.setClip(0, 0, w, h);
	}

	protected void keyPressed(int keyCode) {
		SessionTimer.reset();
		int action = getGameAction(keyCode);
		if (action == FIRE) {
			showAppointment();
		} else if (selectedLayout != null) {
			AppointmentLayout next = null;
			if (action == UP) {
				next = selectedLayout.getNextUp();
				// Leaves the appointment for the free hour above it
				if (next == null && selectedLayout.getStart().getHour() > 0) {
					selectHour(selectedLayout.getStart().getHour() - 1);
					// This may select another appointment that overlaps the new hour.
					selectAtHour();
				}
			} else if (action == DOWN) {
				next = selectedLayout.getNextDown();
				// Leaves the appointment for the first hour after its end
				int endHour = (selectedLayout.getEnd().getSecondsToday() + 3599) / 3600;
				if (next == null && endHour < 24) {
					selectHour(endHour);
					selectAtHour();
				}
			} else if (action == LEFT) {
				next = selectedLayout.getNextLeft();
			} else if (action == RIGHT) {
				next = selectedLayout.getNextRight();
			}
			if (next != null) {
				select(next);
			}
		} else if (action == UP && selectedHour > 0) {
			selectHour(selectedHour - 1);
			selectAtHour();
		} else if (action == DOWN && selectedHour < 23) {
			selectHour(selectedHour + 1);
			selectAtHour();
		}
		repaint();
	}

	public void commandAction(Command c, Displayable d) {
		SessionTimer.reset();
		if (c == Commands.getShowItemCommand()) {
			showAppointment();
		} else if (c == addAppointmentCommand) {
			EditRecurringAppointmentScreen editScreen = new EditRecurringAppointmentScreen(this);
			// The new appointment starts at the start of the selected hour on the shown day.
			editScreen.clear(new TimeOfDay(selectedHour * 3600), day);
			DisplayController.setCurrentScreen(editScreen);
		} else if (c == Commands.getFindCommand()) {
			DisplayController.setCurrentScreen(findScreen);
		} else {
			// Back to the month
			Commands.commandAction(c, d);
		}
	}

	private void showAppointment() {
		if (selectedLayout != null) {
			DisplayController.setCurrentScreen(
					new ShowAppointmentScreen(selectedLayout.getAppointment(), day, this));
		}
	}

	/**
	 * Scrolls to show the whole block when it fits, else its start.
	 */
	private void select(AppointmentLayout layout) {
		selectedLayout = layout;
		selectedHour = layout.getStart().getHour();
		// The block's last hour is scrolled to first and its start second, so the start stays
		// visible when the block is taller than the rows. Using end - 1 means an end of exactly
		// 10:00 needs only the 9:00 row.
		scrollTo((layout.getEnd().getSecondsToday() - 1) / 3600);
		scrollTo(selectedHour);
	}

	private void selectHour(int hour) {
		selectedLayout = null;
		selectedHour = hour;
		scrollTo(hour);
	}

	/**
	 * Selects the first appointment (in start order) within the selected hour.
	 */
	private void selectAtHour() {
		// If no layout overlaps the hour, the selection is left unchanged; after selectHour that
		// means no appointment is selected.
		TimeOfDay start = new TimeOfDay(selectedHour * 3600);
		TimeOfDay end = new TimeOfDay((selectedHour + 1) * 3600);
		for (int i = 0; i < layouts.size(); i++) {
			AppointmentLayout layout = (AppointmentLayout) layouts.elementAt(i);
			if (layout.intersects(start, end)) {
				selectedLayout = layout;
				return;
			}
		}
	}

	/**
	 * Moves the rows just enough for the hour to be shown.
	 */
	private void scrollTo(int hour) {
		int rows = getRows();
		if (hour < topHour) {
			topHour = hour;
		} else if (hour >= topHour + rows) {
			// For example, with 5 rows, hour 14 puts 10 in the top row and 14 in the last.
			topHour = hour - rows + 1;
		}
	}

	private int getRows() {
		int fontHeight = Font.getDefaultFont().getHeight();
		// This matches paint(): the header takes fontHeight + 4 pixels and each row 2 *
		// fontHeight. There is always at least one row.
		return Math.max(1, (getHeight() - fontHeight - 4) / (2 * fontHeight));
	}

}
