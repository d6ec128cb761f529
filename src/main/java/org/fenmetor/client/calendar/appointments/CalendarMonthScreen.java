/*
 * Draws one month as a seven-column grid and turns keys and commands into a new selected day or
 * into other screens. The selected day is the only navigation state: paint works out the month,
 * the weekday of its first day and each cell from it on every call. Moving past a month's edge
 * therefore shows the next or last month with no extra bookkeeping. Day shading comes from the
 * Scheduler instance, which load() fills. The day view is built once and given the selected date
 * each time it is opened.
 */
package org.fenmetor.client.calendar.appointments;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Screen;

import org.fenmetor.client.Color;
import org.fenmetor.client.Commands;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.HierarchyScreen;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;
import org.fenmetor.client.calendar.CalendarDate;
import org.fenmetor.client.calendar.Day;

/**
 * The calendar's month view: a grid of the selected day's month, weeks starting on Monday, with
 * today framed in red, the selected day filled blue and days with appointments filled grey. The
 * arrow keys move the selection by a day or a week, into the next or last month too.
 */
public class CalendarMonthScreen extends Canvas implements CommandListener, HierarchyScreen {

	/**
	 * Indexed by getMonth() - 1, so January is element 0.
	 */
	private static final Integer[] MONTHS = new Integer[]{
		Resources.JANUARY, Resources.FEBRUARY, Resources.MARCH, Resources.APRIL,
		Resources.MAY, Resources.JUNE, Resources.JULY, Resources.AUGUST,
		Resources.SEPTEMBER, Resources.OCTOBER, Resources.NOVEMBER, Resources.DECEMBER};

	/**
	 * In the order of Day.getDayOfWeek(), 0 for Monday.
	 */
	static final Integer[] WEEKDAYS = new Integer[]{
		Resources.MONDAY, Resources.TUESDAY, Resources.WEDNESDAY, Resources.THURSDAY,
		Resources.FRIDAY, Resources.SATURDAY, Resources.SUNDAY};

	private Displayable parentScreen;
	private Scheduler scheduler;
	/**
	 * Paint derives the shown month from this day on every call.
	 */
	private Day selectedDay;
	/**
	 * Built once and reused; showDay gives it a new date before each display.
	 */
	private CalendarDayScreen dayScreen;
	private FindAppointmentScreen findScreen;
	private Command goToTodayCommand;

	public CalendarMonthScreen(Screen parentScreen) {
		this.parentScreen = parentScreen;
		setTitle(Resources.get(Resources.CALENDAR));
		scheduler = Scheduler.getInstance();
		selectedDay = Day.today();
		dayScreen = new CalendarDayScreen(this);
		findScreen = new FindAppointmentScreen(Resources.get(Resources.FIND), dayScreen, this);

		goToTodayCommand = new Command(Resources.get(Resources.GO_TO_TODAY), Command.SCREEN, 1);
		addCommand(Commands.getShowItemCommand());
		addCommand(goToTodayCommand);
		addCommand(Commands.getFindCommand());
		addCommand(Commands.getSyncCommand());
		addCommand(Commands.getRecoverCommand());
		addCommand(Commands.getBackCommand());
		addCommand(Commands.getExitCommand());
		addCommand(Commands.getShowLogCommand());
		setCommandListener(this);
	}

	public void load() {
		scheduler.load();
	}

	public Displayable getParentScreen() {
		return parentScreen;
	}

	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		Font font = Font.getDefaultFont();
		Font boldFont = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
		int fontHeight = font.getHeight();

		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);

		// Month and year
		CalendarDate date = selectedDay.getCalendarDate();
		g.setColor(Color.BLACK);
		g.setFont(boldFont);
		g.drawString(Resources.get(MONTHS[date.getMonth() - 1]) + " " + date.getYear(),
				w / 2, 2, Graphics.HCENTER | Graphics.TOP);

		// Weekday names, cut to two letters to fit the columns
		int cellWidth = w / 7;
		int weekdayTop = fontHeight + 4;
		g.setFont(font);
		for (int i = 0; i < 7; i++) {
			String name = Resources.get(WEEKDAYS[i]);
			if (name.length() > 2) name = name.substring(0, 2);
			g.drawString(name, i * cellWidth + cellWidth / 2, weekdayTop,
					Graphics.HCENTER | Graphics.TOP);
		}

		// The days, in six rows of weeks
		int gridTop = weekdayTop + fontHeight + 2;
		// Six rows fit any month: the last day sits in row (firstColumn + days - 1) / 7, at most
		// (6 + 30) / 7 = 5 for a 31-day month starting on a Sunday.
		int cellHeight = (h - gridTop) / 6;
		// Steps back to the 1st of the month: on the 17th this adds -16.
		Day firstDay = selectedDay.add(1 - date.getDayOfMonth());
		int firstColumn = firstDay.getDayOfWeek();
		Day today = Day.today();
		for (int i = 0; i < date.getDaysInMonth(); i++) {
			Day day = firstDay.add(i);
			// Position from the offset in the grid: with the 1st on a Wednesday (2), the 10th (i =
			// 9) lands at column 11 % 7 = 4 and row 11 / 7 = 1.
			int x = ((firstColumn + i) % 7) * cellWidth;
			int y = gridTop + ((firstColumn + i) / 7) * cellHeight;

			if (day.equals(selectedDay)) {
				g.setColor(Color.BLUE);
				g.fillRect(x, y, cellWidth, cellHeight);
			} else if (scheduler.hasAppointments(day)) {
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(x, y, cellWidth, cellHeight);
			}
			// Drawn after the fill, so the two nested rectangles give a two-pixel red frame over
			// any background.
			if (day.equals(today)) {
				g.setColor(Color.RED);
				g.drawRect(x, y, cellWidth - 1, cellHeight - 1);
				g.drawRect(x + 1, y + 1, cellWidth - 3, cellHeight - 3);
			}

			// White text stands out on the blue selected cell; bold marks days with appointments.
			g.setColor(day.equals(selectedDay) ? Color.WHITE : Color.BLACK);
			g.setFont(scheduler.hasAppointments(day) ? boldFont : font);
			g.drawString(Integer.toString(i + 1), x + cellWidth / 2,
					y + (cellHeight - fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);
		}

		// Grid lines
		g.setColor(Color.GRAY);
		// Lines span 7 * cellWidth rather than w, so any remainder of w / 7 stays blank at the
		// right.
		for (int row = 0; row <= 6; row++) {
			g.drawLine(0, gridTop + row * cellHeight, 7 * cellWidth, gridTop + row * cellHeight);
		}
		for (int column = 0; column <= 7; column++) {
			g.drawLine(column * cellWidth, gridTop, column * cellWidth, gridTop + 6 * cellHeight);
		}
	}

	protected void keyPressed(int keyCode) {
		SessionTimer.reset();
		switch (getGameAction(keyCode)) {
		// Crossing a month edge needs no extra step, because paint derives the month from
		// selectedDay.
		case LEFT:  selectedDay = selectedDay.add(-1); break;
		case RIGHT: selectedDay = selectedDay.add(1);  break;
		case UP:    selectedDay = selectedDay.add(-7); break;
		case DOWN:  selectedDay = selectedDay.add(7);  break;
		case FIRE:  showDay(); break;
		}
		// Repaints after every key, including keys with no action.
		repaint();
	}

	public void commandAction(Command c, Displayable d) {
		SessionTimer.reset();
		if (c == Commands.getShowItemCommand()) {
			showDay();
		} else if (c == goToTodayCommand) {
			selectedDay = Day.today();
		} else if (c == Commands.getFindCommand()) {
			DisplayController.setCurrentScreen(findScreen);
		} else {
			// Sync and Recover (FenmetorClient syncs the Scheduler for this screen), Back, Exit
			// and Show log
			Commands.commandAction(c, d);
		}
		// Also runs after commands that leave this screen; after Go to today it shows today's
		// month.
		repaint();
	}

	private void showDay() {
		// setDate reloads the day's appointments and selects the first one, or 8:00 when there is
		// none, before the screen is shown.
		dayScreen.setDate(selectedDay.getCalendarDate());
		DisplayController.setCurrentScreen(dayScreen);
	}

}
