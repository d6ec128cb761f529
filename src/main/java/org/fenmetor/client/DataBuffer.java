/*
 * Builds text in a StringBuffer. Null strings are skipped, a separator is added only after a
 * non-empty string, and repeats of a character can be trimmed from the end.
 */
package org.fenmetor.client;

public class DataBuffer {

	private StringBuffer buffer;

	public DataBuffer() {
		buffer = new StringBuffer();	
	}

	public String toString() {
		return buffer.toString();
	}

	public void append( String s ) {
		if ( s != null ) {
			buffer.append( s );
		}
	}

	public void append( char c ) {
		buffer.append( c );
	}

	public void append( String s, char c ) {
		if ( s != null && s.length() > 0 ) {
			buffer.append( s );
			buffer.append( c );
		}
	}
	
	/**
	 * Removes every trailing c, so "a,b,," with ',' becomes "a,b", and stops when the buffer is
	 * empty.
	 */
	public void trimRight( char c ) {
		while ( buffer.length() > 0 && buffer.charAt( buffer.length() - 1 ) == c ) {
			buffer.deleteCharAt( buffer.length() - 1 );
		}
	}
}
