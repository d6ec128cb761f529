package org.fenmetor.client;

/**
 * Interface for application classes whose session can be terminated.
 * After a certain time of inactivity, {@link SessionTimer} terminates the session.
 */
interface TerminatableSession
{
	/**
	 * Called from SessionLogout on the Timer thread, repeatedly each timeout until reset.
	 */
	public void terminateSession();
}
