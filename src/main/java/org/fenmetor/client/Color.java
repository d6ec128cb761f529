/*
 * Names a fixed set of colors as int constants packed as 0xRRGGBB, with red in the high byte, blue
 * in the low byte and no alpha byte.
 */
package org.fenmetor.client;

public class Color {
	/* Colors */
	public static final int BLACK = 0;
	public static final int GRAY = 0x7F7F7F;
	public static final int LIGHT_GRAY = 0xBEBEBE;
	public static final int WHITE = 0xFFFFFF;
	public static final int RED = 0xFF0000;
	public static final int GREEN = 0x00FF00;
	public static final int BLUE = 0x0000FF;
	public static final int YELLOW = 0xFFFF00;
	public static final int CYAN = 0x00FFFF;
	public static final int MAGENTA = 0xFF00FF;

}
