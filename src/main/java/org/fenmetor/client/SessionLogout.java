package org.fenmetor.client;

import java.util.TimerTask;

/**
 * Terminates the session when the timer fires.
 * 
 * It is used by {@link SessionTimer}
 */
class SessionLogout extends TimerTask
{

	private TerminatableSession app;


	public SessionLogout(TerminatableSession app)
	{
		this.app = app;
	}

	/*
	 * @see java.util.TimerTask#run()
	 */
	public void run()
	{
		// Runs on the Timer's background thread, not the UI thread.
		app.terminateSession();
	}

}
