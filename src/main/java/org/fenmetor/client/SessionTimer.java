package org.fenmetor.client;

import java.util.Timer;

/**
 * Terminates the session after the configured timeout
 * ({@link PublicSettings#getTimeoutSeconds()}) without user activity.
 * <p>
 * Call {@link #reset()} when user actions occur to restart the timer.
 */
public class SessionTimer
{

	private Timer timer;
	private TerminatableSession app;
	private int sessionTimeout;

	private static SessionTimer instance;

	SessionTimer(TerminatableSession app)
	{
		this.app = app;
		// Read once and converted to milliseconds, e.g. 300 s gives 300000. A changed setting
		// applies only to a new SessionTimer.
		sessionTimeout = PublicSettings.getInstance().getTimeoutSeconds() * 1000;

		// The newest instance replaces any earlier one. No timer runs until the first reset().
		instance = this;
	}


	/**
	 * Restart the timer if a session timer exists
	 */
	public static void reset()
	{
		if (instance != null)
		{
			instance.resetInternal();
		}
	}


	/**
	 * Resets the timer. see {@link #reset()}
	 */
	private void resetInternal()
	{
		/* cancel the running timer, it has not fired because a user action happened */
		if (timer != null)
		{
			// A cancelled Timer cannot schedule again, so a fresh one is created below.
			timer.cancel();
		}

		timer = new Timer();
		// Runs once, so an ended session is not ended again until the next reset.
		timer.schedule(new SessionLogout(app), sessionTimeout);
	}

}
