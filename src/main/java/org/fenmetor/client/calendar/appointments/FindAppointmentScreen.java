/*
 * Form with one search field that looks up appointments through Scheduler.searchItem. On a match
 * it switches the given day screen to the found occurrence's day, selects that appointment and
 * shows that screen. lastSearch keeps the previous text, so each search call is told whether the
 * same text was entered again.
 */
package org.fenmetor.client.calendar.appointments;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.HierarchyScreen;
import org.fenmetor.client.SessionTimer;
import org.fenmetor.client.TextFieldExt;
import org.fenmetor.client.calendar.Occurrence;

public class FindAppointmentScreen extends Form implements CommandListener, HierarchyScreen {

	private TextFieldExt searchField;
	private String lastSearch;
	private Scheduler scheduler;
	private CalendarDayScreen dayScreen;
	private Displayable parentScreen;	
	
	private static final int SEARCH_MAX_LENGTH = 30;
	
	public FindAppointmentScreen(String title, CalendarDayScreen dayScreen,
			Displayable parentScreen) {
		super(title);
		this.dayScreen = dayScreen;
		this.parentScreen = parentScreen;
		scheduler = Scheduler.getInstance();
		lastSearch = "";
		addCommand(Commands.getOkCommand()); 
		addCommand(Commands.getCancelCommand());
		setCommandListener(this);
		searchField = new TextFieldExt(null, SEARCH_MAX_LENGTH, TextField.ANY);
		append(searchField);
	}
	
	public void commandAction(Command c, Displayable s) {
		SessionTimer.reset();
		if (c ==  Commands.getOkCommand()) {
			String str = searchField.getString();
			boolean sameAsLast = str.equals(lastSearch);
			lastSearch = str;
			// A null result means nothing matched, and this form stays on screen.
			Occurrence result = scheduler.searchItem(str, sameAsLast);
			if (result != null) {				
				dayScreen.setDate(result.getDay().getCalendarDate());           
				dayScreen.setSelectedAppointment(result.getId());
				DisplayController.setCurrentScreen(dayScreen);
			}
		}
		else Commands.commandAction(c, s);
	}
	
	/**
	 * Cancel goes through Commands.commandAction, which can use this parent.
	 */
	public Displayable getParentScreen() {
		return(parentScreen);
	}
	
}
