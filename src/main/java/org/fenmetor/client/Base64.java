package org.fenmetor.client;

/**
 * Base64, for the Basic authorization of RemoteConnection.
 */
public class Base64
{
	/**
	 * @return the standard Base64 of the string's bytes
	 */
	public static String encode(String text)
	{
		// getBytes() uses the platform's default charset, not a fixed one.
		return org.bouncycastle.util.encoders.Base64.toBase64String(text.getBytes());
	}
}
