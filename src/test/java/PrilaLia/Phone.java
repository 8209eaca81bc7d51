package PrilaLia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a window, as the phone does, and presses its keys.
 * MicroEmulator runs one MIDlet in a JVM, so each test class that uses it gets a JVM of its own.
 */
class Phone
{
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, ZERO = 48;

	final GameCanvas game;

	Phone() throws Exception
	{
		Headless.main(new String[] {"--appclassloader", "system", "PrilaLia.PrilaLia_2"});
		long end = System.currentTimeMillis() + 10000;
		while (PrilaLia_2.getInstance() == null || !(Display.getDisplay(PrilaLia_2.getInstance()).getCurrent() instanceof GameCanvas))
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not show its canvas");
			Thread.sleep(20);
		}
		game = (GameCanvas) Display.getDisplay(PrilaLia_2.getInstance()).getCurrent();
	}

	/** Presses and releases a key: a game action (Canvas.UP ...) or a key code (SOFT_LEFT, ZERO). */
	void press(int key) throws InterruptedException
	{
		int code = key > 0 && key != ZERO ? game.getKeyCode(key) : key;
		game.keyPressed(code);
		game.keyReleased(code);
		Thread.sleep(120);
	}

	void hold(int action, int millis) throws InterruptedException
	{
		int code = game.getKeyCode(action);
		game.keyPressed(code);
		Thread.sleep(millis);
		game.keyReleased(code);
	}

	interface Condition
	{
		boolean holds();
	}

	/** Waits up to the given seconds for the game to reach a condition. */
	void waitFor(String what, int seconds, Condition condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	void waitForMenu() throws InterruptedException
	{
		waitFor("the main menu", 20, () -> game.state == 1 && game.scene == 5);
		// the tick that opens the menu starts the music, then drops the keys pressed before it
		Thread.sleep(300);
	}

	/** Paints the screen as it stands into an image, as the display would. */
	void paint()
	{
		game.paint(Image.createImage(176, 220).getGraphics());
	}
}
