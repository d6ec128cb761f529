/*
 * Wraps one shared static Display so any class can switch screens, move focus to an item or play
 * an alert sound without holding a reference to it.
 */
package org.fenmetor.client;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

public class DisplayController {
    private static Display display;

    /**
     * Must run before any other method here; until then display is null and each call throws
     * NullPointerException.
     */
    public static void setDisplay(Display display) {
        DisplayController.display = display;
    }

    public static void setCurrentScreen(Displayable displayable) {
        display.setCurrent(displayable);
    }

    public static Displayable getCurrentScreen() {
        return display.getCurrent();
    }

    public static void setCurrentItem(Item item) {
        display.setCurrentItem(item);
    }

    public static void playSound(AlertType alertType) {
        alertType.playSound(display);
    }
}
