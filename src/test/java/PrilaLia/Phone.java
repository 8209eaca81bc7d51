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
		hold(action, millis, () -> false);
	}

	/** Holds a key down for a time, or until the game reaches a condition; says which. */
	boolean hold(int action, int millis, Condition until) throws InterruptedException
	{
		int code = game.getKeyCode(action);
		game.keyPressed(code);
		long end = System.currentTimeMillis() + millis;
		boolean reached = false;
		while (System.currentTimeMillis() < end && !(reached = until.holds())) Thread.sleep(5);
		game.keyReleased(code);
		// the game reads one queued key a tick: a key pressed before this one is read is dropped
		Thread.sleep(120);
		return reached;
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

	/**
	 * Starts a race on the given track from the menu's Start page, as the track saved to play next,
	 * and cuts its hint panel short with a key.
	 */
	void startRace(int track) throws InterruptedException
	{
		waitFor("the menu or a race", 20, () -> game.state == 1 || game.state == 2 && game.playActive);
		if (game.state == 2) press(SOFT_LEFT);
		waitForMenu();
		while (game.menuPage != 0) press(Canvas.RIGHT);
		game.state2.loadedLevel = track;
		press(Canvas.FIRE);
		waitFor("the track card", 5, () -> game.state == 2 && game.showingTrackCard);
		paint();
		waitFor("the hint panel", 5, () -> game.player.showingPanel && game.player.panelKind == 1);
		paint();
		press(Canvas.FIRE);
		waitFor("the hint cut short", 1, () -> game.playActive && !game.player.showingPanel);
	}

	void waitForPlay() throws InterruptedException
	{
		waitFor("the race", 5, () -> game.state == 2 && game.playActive && !game.player.showingPanel);
	}

	/**
	 * Pauses the race with the soft key, changes it while the menu shows, and resumes it with the
	 * other soft key, so that the change never meets a running tick.
	 */
	void change(Runnable change) throws InterruptedException
	{
		press(SOFT_LEFT);
		waitForMenu();
		change.run();
		press(SOFT_RIGHT);
		waitForPlay();
	}

	/** Puts the player, standing still and facing right, at a column, with the view a little behind. */
	void placeAt(int column) throws InterruptedException
	{
		change(() -> {
			game.player.xPos = column * 16;
			game.player.speed = 0;
			game.state2.spawnCounter = Math.max(column * 16 - 40, 0);
		});
	}

	/** Paints the screen as it stands into an image, as the display would. */
	void paint()
	{
		game.paint(Image.createImage(176, 220).getGraphics());
	}
}
