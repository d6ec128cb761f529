package org.fenmetor.client;

import javax.microedition.lcdui.TextField;

/**
 * MIDP TextField extension
 * Truncates strings to TextField.getMaxSize()
 */
public class TextFieldExt extends TextField
{

	public TextFieldExt(String label, int maxSize, int constraints)
	{
		// Starts empty. The constructor does not go through truncate.
		super(label, "", maxSize, constraints);
	}

	/**
	 * Calls {@link TextField#setString} after {@link #truncate}ing the given string
	 * @param text String to set for the field
	 */
	public void setString(String text)
	{
		// Every setString call is truncated, including calls through a TextField reference.
		super.setString(truncate(text));
	}

	/**
	 * Truncates text to TextField.getMaxSize()
	 * @param text text to truncate
	 * @return possibly truncated string
	 */
	private String truncate(String text)
	{
		if (text == null)
		{
			// null clears the field instead of failing.
			text = "";
		}
		
		// Read from the field rather than kept from the constructor, since MIDP may grant a
		// smaller size.
		int maxSize = getMaxSize();
		
		if (text.length() > maxSize)
		{
			// Cuts by char count, e.g. maxSize 5 turns "abcdefg" into "abcde".
			text = text.substring(0, maxSize);
			LogScreen.getInstance().log("Text truncated for TextField " + getLabel());
		}
		
		return text;
	}

}
