/*
 * Builds authenticated HTTP or HTTPS connections to the host and port held in PublicSettings, and
 * performs the login request. Every connection carries a Basic Authorization header from the
 * static authCode, which is encoded from a username and password only when empty and then reused;
 * login clears it first so the credentials it is given take effect. A DataSourceID header is added
 * when PrivateSettings holds one. Subclasses call createConnection and use the shared logScreen,
 * dataAccess and serverInstance.
 */
package org.fenmetor.client;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;

/**
 * Base class for remote connections
 */

public class RemoteConnection
{

	private static String authCode = "";

	protected static LogScreen logScreen = LogScreen.getInstance();
	protected static DataAccess dataAccess = DataAccess.getInstance();
	/**
	 * Read once at class initialization, so a later setServerInstance does not change the servlet
	 * paths built here.
	 */
	protected static String serverInstance = PublicSettings.getInstance().getServerInstance();

	/**
	 * Create connection for logged in user
	 */
	protected static HttpConnection createConnection(String url, String method)
			throws IOException
	{
	      return createConnection(url, method, dataAccess.getUserName(), dataAccess.getPassword());
	}


	/**
	 * Create connection for given user
	 */
	protected static HttpConnection createConnection(String servlet, String method, String username, String password)
			throws IOException
	{
		PublicSettings settings = PublicSettings.getInstance();
		String host = settings.getHost();
		int port = settings.getPort();
		
		HttpConnection connection;
		if (settings.getSsl())
		{
			// The servlet is appended right after the port, so it must begin with a slash, e.g.
			// port 443 and "/fenmetor/servlet/login".
			connection = (HttpsConnection) Connector.open("https://" + host + ":" + port + servlet); 
		}
		else
		{
		    connection = (HttpConnection) Connector.open("http://" + host + ":" + port + servlet); 
		}
		
		// Once set, the cached code is sent whatever username and password are passed in.
		if (authCode == null || authCode.length() == 0)
		{
		      authCode = Base64.encode(username + ':' + password);
		}
		
		connection.setRequestProperty("Authorization", "Basic " + authCode);
		
		String dataSourceID = PrivateSettings.getInstance().getDataSourceID();
		if (dataSourceID != null)
		{
			connection.setRequestProperty("DataSourceID", dataSourceID);
		}
		
		// Other methods leave the connection at its default GET with no Content-Type.
		if (method.equals("POST"))
		{
			connection.setRequestMethod(method);
			connection.setRequestProperty("Content-Type", "text/xml");
		}
					
		return connection;
	}

	/**
	 * Login to server
	 * @param username username used for login
	 * @param password password used for login
	 * @return success
	 */
	public static boolean login(String username, String password)
	{
		boolean success = false;
		HttpConnection connection = null;
		InputStream is = null;

		// Cleared so createConnection encodes the credentials given here.
		authCode = null;

		String servlet = "/" + serverInstance + "/servlet/login";

		try
		{
			connection = RemoteConnection.createConnection(servlet, "GET", username, password);

			is = connection.openDataInputStream();

			// Settings are returned together with login
			ParseSettingsCallback logincallback = new ParseSettingsCallback();
			// The body is parsed before the status is checked, whatever code comes back.
			XmlStreamParser.parseStream(is, logincallback);

			if (connection.getResponseCode() == HttpConnection.HTTP_OK)
			{
				// user logged in
				System.out.println("Login OK");

				success = true;
			}
			else if (connection.getResponseCode() == HttpConnection.HTTP_UNAUTHORIZED)
			{
				// user not logged in
				System.out.println("Login failed: " + username);

				success = false;
			}
			else
			{
				// Unexpected HTTP response code
				System.out.println("Login exception " + connection.getResponseMessage());
		
				// Caught below and logged, leaving success false.
				throw new IOException("HTTP error: " + connection.getResponseCode());
			}
		}
		catch (IOException e)
		{
			LogScreen.getInstance().log("login", e.toString());
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (Exception f)
			{
				// ignore
			}
		}

		return success;
	}

}
