/*
 * From the main menu one LEFT press must reach page 5, and FIRE there must end the running
 * GameLoopThread, found among all live threads, within five seconds.
 */
package PrilaLia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitPageClosesTheMidlet() throws Exception
	{
		Phone phone = new Phone();
		phone.waitForMenu();
		phone.press(Canvas.LEFT);
		assertEquals(5, phone.game.menuPage);
		Thread loop = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t instanceof GameLoopThread) loop = t;
		}
		phone.press(Canvas.FIRE);
		loop.join(5000);
		assertFalse("the game loop ends", loop.isAlive());
	}
}
