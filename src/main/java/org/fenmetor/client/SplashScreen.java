package org.fenmetor.client;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas
{

	private Image logo;
	private Timer timer;
	private int ticks = 0;


	public SplashScreen()
	{

		// Load the logo image

		try
		{
			logo = Image.createImage("/Logo.png");
		}
		catch (IOException e)
		{
			// logo stays null
		}
	}


	/*
	 * Paint the logo and the loading text
	 * 
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();

		// Init to white

		g.setColor(Color.WHITE);
		// The full white fill clears the dots left from the previous frame.
		g.fillRect(0, 0, w, h);

		// Draw the logo

		g.drawImage(logo, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);

		// Draw the loading text

		g.setColor(Color.BLACK);

		StringBuffer loader = new StringBuffer();
		loader.append(Resources.get(Resources.LOADING));

		// ticks runs 0..7, so zero to seven dots are drawn.
		for (int i = 0; i < ticks; i++)
		{
			loader.append('.');
		}

		g.drawString(loader.toString(), 5, h - 5, Graphics.LEFT | Graphics.BOTTOM);
	}

	/*
	 * Start the ticker when we're shown
	 * @see javax.microedition.lcdui.Canvas#showNotify()
	 */
	public void showNotify()
	{
		if (timer == null)
		{
			timer = new Timer();
			// Ticks every 500 ms starting at once, so the 8 dot states repeat every 4 seconds. A
			// TimerTask runs on one Timer only, so every showing gets a new one.
			timer.schedule(new Ticker(this), 0, 500);
		}
	}

	/*
	 * Stop the ticker when we're hidden
	 * @see javax.microedition.lcdui.Canvas#hideNotify()
	 */
	public void hideNotify()
	{
		if (timer != null)
		{
			timer.cancel();
			// Reset to null so the next showNotify creates a new Timer.
			timer = null;
		}
	}

	/*
	 * Show the next animation tick
	 */
	protected void tick()
	{
		ticks++;
		if (ticks > 7)
		{
			ticks = 0;
		}
		// Only requests a repaint. paint runs later on the UI thread.
		repaint();
	}

	/*
	 * Called by the timer task for every tick.
	 */
	static class Ticker extends TimerTask
	{
		private final SplashScreen owner;

		public Ticker(SplashScreen owner)
		{
			this.owner = owner;
		}

		public void run()
		{
			owner.tick();
		}
	}
}
