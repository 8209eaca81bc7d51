/*
 * One Phone, started once for the class, carries every test, so each test first waits for the menu
 * and ends on it again. openPage walks the wrapping menu to a page and opens it, and back closes a
 * page with the right soft key. The tests cover paging both ways, the settings page, the paged
 * help and promo texts, and a pause and resume of the MIDlet.
 */
package PrilaLia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The main menu's six pages, reached as a player does: the MIDlet starts, shows its splash screens
 * and opens its menu, and each test goes from the menu to a page and back.
 */
public class MenuTest
{
	static Phone phone;

	@BeforeClass
	public static void startToTheMenu() throws Exception
	{
		phone = new Phone();
		phone.waitForMenu();
		phone.paint();
	}

	/**
	 * Only RIGHT is pressed, since the pages wrap; a page outside 0..5 would make this loop run
	 * forever.
	 */
	void openPage(int page) throws InterruptedException
	{
		phone.waitForMenu();
		while (phone.game.menuPage != page) phone.press(Canvas.RIGHT);
		phone.press(Canvas.FIRE);
		// scene 10 with subState 1 is taken as the sign that the chosen page has opened.
		phone.waitFor("page " + page, 5, () -> phone.game.scene == 10 && phone.game.subState == 1);
		phone.paint();
	}

	void back() throws InterruptedException
	{
		phone.press(Phone.SOFT_RIGHT);
		phone.waitForMenu();
		assertEquals(0, phone.game.subState);
	}

	@Test
	public void pagesGoRoundBothWays() throws Exception
	{
		phone.waitForMenu();
		int start = phone.game.menuPage;
		phone.press(Canvas.LEFT);
		// One LEFT goes back one page and wraps: from 0 it shows 5.
		assertEquals((start + 5) % 6, phone.game.menuPage);
		for (int i = 1; i <= 6; i++)
		{
			phone.press(Canvas.RIGHT);
			// This counts from start - 1: with start 0, i = 1 expects page 0 and i = 6 expects
			// page 5.
			assertEquals((start + i + 5) % 6, phone.game.menuPage);
			phone.paint();
		}
	}

	@Test
	public void settingsChangeTheVolumeWithinItsDotsAndPickALevel() throws Exception
	{
		openPage(1);
		assertEquals(SoundEffects.getVolume(), phone.game.pointCount);
		assertEquals(phone.game.stageTimes[9], phone.game.state2.levelCount);
		// Eight presses are more than the six steps between the ends, so both values must stop at
		// 6 and, going back, at 0.
		for (int i = 0; i < 8; i++) phone.press(Canvas.RIGHT);
		assertEquals(6, phone.game.pointCount);
		assertEquals(6, SoundEffects.getVolume());
		for (int i = 0; i < 8; i++) phone.press(Canvas.LEFT);
		assertEquals(0, phone.game.pointCount);
		assertEquals(0, SoundEffects.getVolume());
		phone.press(Canvas.DOWN);
		assertEquals(1, phone.game.cursorSide);
		phone.press(Canvas.RIGHT);
		assertEquals(0, phone.game.pointCount);
		assertEquals(1, phone.game.selectedCell);
		phone.press(Canvas.UP);
		assertEquals(0, phone.game.cursorSide);
		phone.paint();
		back();
	}

	interface Page
	{
		int shown();
	}

	/** Down pages on to the last page and stops there; up pages back. */
	void pageDownAndUp(int menuPage, int last, Page page) throws InterruptedException
	{
		// last + 1 DOWN presses show where paging stops: for last 3 the pages read 1, 2, 3, 3, and
		// UP then gives 2.
		openPage(menuPage);
		assertEquals(0, page.shown());
		for (int i = 1; i <= last + 1; i++)
		{
			phone.press(Canvas.DOWN);
			assertEquals(Math.min(i, last), page.shown());
			phone.paint();
		}
		phone.press(Canvas.UP);
		assertEquals(last - 1, page.shown());
		back();
	}

	@Test
	public void promoPagesDownAndUp() throws Exception
	{
		pageDownAndUp(3, 3, () -> phone.game.bountyPage);
	}

	@Test
	public void helpPagesThroughTheRules() throws Exception
	{
		pageDownAndUp(2, 4, () -> phone.game.textPage);
	}

	@Test
	public void recordsPageOpens() throws Exception
	{
		openPage(4);
		back();
	}

	/** The phone pauses the MIDlet (a call, the window put away) and starts it again. */
	@Test
	public void aPausedMidletResumesToItsMenu() throws Exception
	{
		phone.waitForMenu();
		MIDletAccess midlet = MIDletBridge.getMIDletAccess(PrilaLia_2.getInstance());
		midlet.pauseApp();
		midlet.startApp();
		int page = phone.game.menuPage;
		phone.press(Canvas.RIGHT);
		assertEquals((page + 1) % 6, phone.game.menuPage);
	}
}
