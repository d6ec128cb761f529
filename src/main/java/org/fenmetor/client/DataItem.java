package org.fenmetor.client;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;

/**
 * The base of every stored item (appointment, task, mail, contact): its id and the text encoding
 * used for values that must not hold a line break or markup.
 */
public abstract class DataItem
{
	/** Keeps ids made in the same millisecond apart. */
	private static int counter = 0;

	/**
	 * Only the low 16 bits of each draw are used, so this part has at most four base-36 digits.
	 */
	private static Random random = new Random();

	protected String id;

	/**
	 * Creates an item with a fresh id.
	 */
	public DataItem()
	{
		id = newId();
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * The title shown in lists.
	 */
	public abstract String getTitle();

	/**
	 * A new id made of the time, a random part and a counter, usable as a file name, an XML
	 * attribute and an index field.
	 */
	public static synchronized String newId()
	{
		// The counter never resets, so two ids made in the same millisecond still differ in their
		// last part.
		counter++;
		// All three parts are in base 36, so they use only digits and lower-case letters. For
		// example, a random part of 65535 gives "1ekf".
		return Long.toString(System.currentTimeMillis(), 36) + "-"
				+ Integer.toString(random.nextInt() & 0xffff, 36) + "-"
				+ Integer.toString(counter, 36);
	}

	/**
	 * URL-encodes a value in UTF-8; null gives "".
	 */
	public static String encode(String value)
	{
		if (value == null)
			return "";
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// If encoding fails, the value is returned unencoded.
			return value;
		}
	}

	/**
	 * Decodes a value written by encode().
	 */
	public static String decode(String value)
	{
		try
		{
			// This also turns '+' back into a space, matching how URLEncoder writes spaces.
			return URLDecoder.decode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}
}
