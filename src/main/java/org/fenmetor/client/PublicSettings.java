package org.fenmetor.client;

import java.util.Hashtable;

/**
 * All settings that are stored in the settings file
 * (which can be communicated to Fenmetor and therefore don't need to be encrypted)
 * 
 * This is a singleton, use {@link #getInstance()} to access the singleton instance
 */
public class PublicSettings
{

	/**
	 * Default of 5 minutes. load() and setTimeoutSeconds clamp it to 10..3600 seconds.
	 */
	private int timeoutSeconds = 300;
	private static final int minTimeoutSeconds = 10;
	private static final int maxTimeoutSeconds = 60*60;

	/**
	 * The default equals the minimum, so values can only be raised, up to 15.
	 */
	private int loginRetries = 3;
	private static final int minLoginRetries = 3;
	private static final int maxLoginRetries = 15;

	private String host = "www.sync-host.example";
	private int port = 443;
	private String serverInstance = "fenmetor";
	private boolean ssl = true;

	private DataAccess dataAccess;

	private static PublicSettings instance;


	/**
	 * Get the singleton instance
	 * @return singleton instance
	 */
	public static PublicSettings getInstance()
	{
		if (instance == null)
		{
			instance = new PublicSettings();
		}

		return instance;
	}


	/**
	 * Stored settings are read right away, so the field defaults above apply only to attributes
	 * missing from the settings file.
	 */
	protected PublicSettings()
	{
		dataAccess = DataAccess.getInstance();

		load();
	}

	/**
	 * @return time (in seconds) after which a user (or application) is logged out
	 */
	public int getTimeoutSeconds()
	{
		return timeoutSeconds;
	}

	/**
	 * @param value time (in seconds) after which a user (or application) is logged out
	 */
	public void setTimeoutSeconds(int value)
	{
		setTimeoutSecondsInternal(value);
		save();
	}

	/**
	 * Clamps out-of-range values instead of rejecting them, e.g. 5 becomes 10 and 7200 becomes
	 * 3600. It does not save, so load() can use it without writing back.
	 */
	private void setTimeoutSecondsInternal(int value)
	{
		if (value < minTimeoutSeconds)
		{
			value = minTimeoutSeconds;
		}
		else if (value > maxTimeoutSeconds)
		{
			value = maxTimeoutSeconds;
		}

		this.timeoutSeconds = value;
	}

	/**
	 * @return number of retries for empty login screen fields or wrong username/password
	 */
	public int getLoginRetries()
	{
		return loginRetries;
	}

	/**
	 * @param value number of retries for empty login screen fields or wrong username/password
	 */
	public void setLoginRetries(int value)
	{
		setLoginRetriesInternal(value);
		save();
	}

	/**
	 * Clamps like the timeout, e.g. 0 becomes 3 and 20 becomes 15.
	 */
	private void setLoginRetriesInternal(int value)
	{
		if (value < minLoginRetries)
		{
			value = minLoginRetries;
		}
		else if (value > maxLoginRetries)
		{
			value = maxLoginRetries;
		}

		this.loginRetries = value;
	}


	/**
	 * @return host to connect to
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * @param host host to connect to
	 */
	public void setHost(String host)
	{
		// Every setter rewrites the whole settings record, not just the changed value.
		this.host = host;
		save();
	}

	/**
	 * @return port number to connect to
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * @param port port number to connect to
	 */
	public void setPort(int port)
	{
		this.port = port;
		save();
	}

	/**
	 * @return instance name to connect to
	 */
	public String getServerInstance()
	{
		return serverInstance;
	}

	/**
	 * @param serverInstance instance name to connect to
	 */
	public void setServerInstance(String serverInstance)
	{
		this.serverInstance = serverInstance;
		save();
	}


	/**
	 * @return Use SSL (https) instead of http
	 */
	public boolean getSsl()
	{
		return ssl;
	}

	/**
	 * @param ssl Use SSL (https) instead of http
	 */
	public void setSsl(boolean ssl)
	{
		this.ssl = ssl;
		save();
	}


	private void load()
	{
		// The BASE file "settings" with the flag false must match the call in save(), or saved
		// values are never read back.
		String settingsXml = dataAccess.loadText(DataAccess.BASE, "settings", false);
		XmlEntity settings = XmlParser.extract("settings", settingsXml);
		// If no settings element is found, every field keeps its default.
		if (settings != null)
		{
			String timeoutSeconds = settings.getAttribute("timeoutSeconds");
			if (timeoutSeconds != null)
			{
				// Integer.parseInt throws NumberFormatException on non-numeric text, and it
				// propagates out of the constructor.
				setTimeoutSecondsInternal(Integer.parseInt(timeoutSeconds));
			}

			String loginRetries = settings.getAttribute("loginRetries");
			if (loginRetries != null)
			{
				setLoginRetriesInternal(Integer.parseInt(loginRetries));
			}

			String host = settings.getAttribute("host");
			if (host != null)
			{
				this.host = host;
			}
			
			String port = settings.getAttribute("port");
			if (port != null)
			{
				// Unlike timeout and retries, the port is stored without a range check.
				this.port = Integer.parseInt(port);
			}

			String serverInstance = settings.getAttribute("serverInstance");
			if (serverInstance != null)
			{
				this.serverInstance = serverInstance;
			}

			String ssl = settings.getAttribute("ssl");
			if (ssl != null)
			{
				// Only "1" means true; any other text, including "true", gives false. This matches
				// the encoding in save().
				this.ssl = ssl.equals("1");
			}
		}
	}

	private void save()
	{
		XmlBuffer xml = new XmlBuffer();
		Hashtable attributes = new Hashtable();

		attributes.put("timeoutSeconds", Integer.toString(timeoutSeconds));
		attributes.put("loginRetries", Integer.toString(loginRetries));
		// Hashtable.put throws NullPointerException on a null value, so a null host or
		// serverInstance fails here.
		attributes.put("host", host);
		attributes.put("port", Integer.toString(port));
		attributes.put("serverInstance", serverInstance);
		attributes.put("ssl", ssl ? "1" : "0");

		xml.appendXml("settings", attributes, "");

		dataAccess.saveText(DataAccess.BASE, "settings", xml.toString(), false);
	}

}
