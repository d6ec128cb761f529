/*
 * Declares one no-argument method, refreshData, that implementers must provide.
 */
package org.fenmetor.client;

public interface Refreshable
{
	public void refreshData();
	
}
