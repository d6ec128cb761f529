package org.fenmetor.client;

import javax.microedition.lcdui.Displayable;

/**
 * A hierarchy screen has a logical parent screen to return to. The hierarchy screen is used for screens that
 * are accessed though a hierarchy in the application. For example the ListScreen->DetailScreen chain.
 */
public interface HierarchyScreen {
	/**
	 * The screen to return to from this one, for example on Back.
	 */
	public abstract Displayable getParentScreen(); 
}
