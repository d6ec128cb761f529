package org.fenmetor.client;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** A table that maps a key to multiple values.
 */

public class OneToManyMap
		extends Hashtable
{
	private Class keyClass;
	private Class valueClass;


	/** Create a new one-to-many map
	 * @param keyClass the class of the key (similar to generics)
	 * @param valueClass the class of the values (similar to generics)
	 */
	public OneToManyMap(Class keyClass, Class valueClass)
	{
		super();
		this.keyClass = keyClass;
		this.valueClass = valueClass;
	}


	/** Adds a value to the set of values for the key
	 * @param key the key the value belongs to
	 * @param value the value to be added
	 */
	public void add(Object key, Object value)
	{
		// Check parameter types

		if (!keyClass.isAssignableFrom(key.getClass())
				|| !valueClass.isAssignableFrom(value.getClass())) {
			// A type mismatch is only printed. The value is still added below.
			System.out.println("Error: Illegal type in OneToManyMap");
		}

		// If the key exists in the table, get its vector, otherwise
		// create a new vector

		Vector vector;

		// An existing vector is changed in place. A new one is stored by the put below.
		if (containsKey(key)) {
			vector = (Vector)get(key);
		} else {
			vector = new Vector();
		}

		// Add the value to the vector (if it does not exist yet)

		if (!vector.contains(value)) {
			vector.addElement(value);
		}

		// Set attribute values in the table

		put(key, vector);
	}


	/** Delete a value from the map
	 * @param key the key the value should be deleted from
	 * @param value the value to be deleted
	 */
	public void delete(Object key, Object value)
	{
		// Get the values vector for the key and remove the object from the
		// vector.

		getValues(key).removeElement(value);
	}


	/** Get the vector of values for a key
	 * @return vector of values for the key
	 */
	public Vector getValues(Object key)
	{
		// Returns null for an unknown key, so delete() on an unknown key throws a
		// NullPointerException.
		return (Vector)get(key);
	}


	/** Set the vector of values for a key
	 * @param key the key the values belong to
	 * @param values the vector of values
	 */
	public void setValues(Object key, Vector values)
	{
		put(key, values);
	}


	/** Parse a string and add its key and values to the map
	 * @param str the string to be parsed
	 */
	public void parseString(String str)
	{
		// Parse the key and convert to an integer if neccessary

		Object key = parseKey(str);
		// Conversion happens only when the key class is exactly Integer, not a supertype. A
		// non-numeric key throws a NumberFormatException.
		if (keyClass.equals(Integer.class))
		{
			key = new Integer(Integer.parseInt((String)key));
		}

		// Parse the values and convert to integer if neccessary

		Vector values = parseValues(str);
		// Every value is converted. An empty value, as from "k;;1", throws a
		// NumberFormatException.
		if (valueClass.equals(Integer.class))
		{
			Vector integerValues = new Vector();
			for (int i = 0; i < values.size(); i++) {
				integerValues.addElement(
						new Integer(Integer.parseInt(
							(String)values.elementAt(i))));
			}
			values = integerValues;
		}

		// Set the values in the map

		setValues(key, values);
	}


	/** Parse the key from a string map entry
	 * @param str the string containing a map entry
	 * @return the key value
	 */
	protected String parseKey(String str)
	{
		String id = "";

		// Get the position of the first semicolon

		int semicolon = str.indexOf(';');

		// If semicolon found, extract the id string (the first value
		// is the id).

		if (semicolon != -1) {
			id = str.substring(0,semicolon);
		} else {
			id = str;
		}

		return id;
	}


	/** Parse the values from a string map entry
	 * @param str the string containing a map entry
	 * @return a vector of values for the key
	 */
	protected Vector parseValues(String str)
	{
		Vector values = new Vector();

		// Values are the fields after the first ';'. "k;a;b" gives [a, b], "k" gives [], and "k;"
		// gives [""].
		int prevPos = str.indexOf(';');
		int curPos = prevPos + 1;

		while (prevPos != -1) {

			// Extract the value and put it into the vector

			prevPos = str.indexOf(';',curPos);
			if (prevPos != -1) {
				values.addElement(str.substring(curPos, prevPos));
			} else {
				values.addElement(str.substring(curPos));
			}
			curPos = prevPos + 1;
		}

		return values;
	}


	/** Converts the map to a string containing one line for each
	 * map entry with a non-empty set of values. Each line contains a map
	 * key and the associated values separated each by a semicolon. Lines are
	 * ended with a new line character (\n)
	 * @return a string containing all map entries
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		// Enumerate all attributes

		Enumeration keys = keys();
		// Line order follows Hashtable enumeration, not insertion order.
		while (keys.hasMoreElements()) {
			// Get the attribute

			Object key = keys.nextElement();

			// Get all values for the key and compose a text line from it

			Vector keyValues = getValues(key);
			// Keys whose values were all deleted are skipped, so they disappear after a round trip
			// through parseString.
			if (!keyValues.isEmpty()) {
				buffer.append(key);
				for (int i = 0; i < keyValues.size(); i++) {
					Object value = keyValues.elementAt(i);
					buffer.append(';');
					buffer.append(value.toString());
				}
				buffer.append('\n');
			}
		}

		return buffer.toString();
	}

}
