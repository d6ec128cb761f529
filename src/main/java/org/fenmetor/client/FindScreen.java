/*
 * Form with one text field that sends its text to the list screen it was built for when OK is
 * pressed, then shows that list again. It remembers the last text sent, so pressing OK again with
 * the same text asks the list to continue from its previous match instead of starting over.
 */
package org.fenmetor.client;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The find screen used by list screens
 */
public class FindScreen extends Form implements CommandListener, HierarchyScreen {
	private ListScreenInterface parentScreen;
	private TextFieldExt searchField;
	private String lastSearch;
	private static final int SEARCH_MAX_LENGTH = 30;
	
	public FindScreen(String caption, ListScreenInterface parentScreen) {
		super(caption);
		
		this.parentScreen = parentScreen;
		
		addCommand(Commands.getOkCommand());
		setCommandListener(this);
		
		searchField = new TextFieldExt(null, SEARCH_MAX_LENGTH, TextField.ANY);
		append(searchField);
	}
	
	/* 
	 * Implementation of HierarchyScreen
	 */
	public Displayable getParentScreen() {
		return parentScreen.getDisplayScreen();
	}
	
	/* 
	 * Implementation of CommandListener
	 */
	public void commandAction(Command command, Displayable screen) {
		SessionTimer.reset();
		
		if (command == Commands.getOkCommand()) {
			String search = searchField.getString();
			// Before the first search lastSearch is null, and equals(null) is false, so the first
			// search always starts fresh.
			boolean continueSearch = search.equals(lastSearch);
			parentScreen.searchItem(search, continueSearch);
			lastSearch = search;
			
			// Return to the parent screen
			DisplayController.setCurrentScreen(getParentScreen());
		}
		else {
			Commands.commandAction(command, screen);
		}
	}
}
