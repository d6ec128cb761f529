package org.fenmetor.client;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A singleton that contains the log available from error messages
 *
 */
public class LogScreen extends TextBox implements HierarchyScreen {
	/**
	 * Created on the first getInstance() and kept afterwards.
	 */
	private static LogScreen instance;
	private Displayable parentScreen;
	
    /**
     * Also the TextBox capacity. setString() with longer text throws IllegalArgumentException, so
     * every append is trimmed to this length first.
     */
    private static final int LOG_MAX_LENGTH = 1024;
    
	private LogScreen() {
		super("Error log", "", LOG_MAX_LENGTH, TextField.ANY);
	}
	
	public static LogScreen getInstance() {
		if (instance == null) {
			instance = new LogScreen(); 
		}
		return instance;
	}
	
	/**
	 * Log a message without a function name
	 */
	public void log(String message) {
		log(null, message);
	}
	
	/**
	 * Log a String
	 */
	public void log(String functionName, String message) {
		// Print to console
		if (functionName != null)
			System.out.println("Error in function " + functionName);
		System.out.println(message);
		
		// Append to log
		String log = getString();
		
		// A newline separates entries, but none is added before the first.
		if (log.length() > 0)
			log = log + "\n";
		if (functionName != null)
			log = log + functionName + "\n";
		// Only the newest LOG_MAX_LENGTH characters are kept. 1000 existing characters, a newline
		// and a 50-character message make 1051, so the first 27 are dropped.
		log = log + message;
		
		// Truncate large log
		if (log.length() > LOG_MAX_LENGTH)
			log = log.substring(log.length() - LOG_MAX_LENGTH);
		
		// Set the string
		setString(log);
	}
	
	/**
	 * Log a single character
	 */
	public void log(char letter) {
		System.out.print(letter);
		
		// Append to log
		String log = getString();
		// Appended with no separator, so successive calls build one line.
		log = log + letter;
		
		// Truncate large log
		if (log.length() > LOG_MAX_LENGTH)
			log = log.substring(log.length() - LOG_MAX_LENGTH);
		
		// Set the string
		setString(log);
	}
	
	/**
	 * Clear the log screen
	 */
	public void clearLog() {
		setString("");
	}

	/* 
	 * Implementation of HierarchyScreen
	 */
	public Displayable getParentScreen() {
		return parentScreen;
	}
	
	/**
	 * Set the parent screen. Must be done each time the screen is shown.
	 */
	public void setParentScreen(Displayable screen) {
		parentScreen = screen;
	}
}
