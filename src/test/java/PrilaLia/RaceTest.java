/*
 * All tests share one Phone, started once with the volume set to 0 before the MIDlet runs. Each
 * test begins with startRace, which first leaves any running race for the menu, so tests run in
 * any order, though records and settings carry from one to the next. The helpers read the live
 * TileMap to find columns and checkpoints, wait out a yellow card and its restart, and run a track
 * through its result screen.
 */
package PrilaLia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Races on the shipped tracks, run by the game's own loop in MicroEmulator and played with its keys.
 * Where a test needs the player somewhere on a track, it pauses the race, moves the player and
 * resumes it.
 */
public class RaceTest
{
	static Phone phone;

	@BeforeClass
	public static void start() throws Exception
	{
		SoundEffects.setVolume(0);
		phone = new Phone();
	}

	/** The first column from a column on where the track has this ground and overlay. */
	static int column(int from, int ground, int overlay)
	{
		// Scans from the given column up to mapTileCount and fails the test when no column has
		// both values.
		TileMap track = phone.game.state2;
		for (int c = from; c < track.mapTileCount; c++)
		{
			if (track.tiles[c][0] == ground && track.tiles[c][1] == overlay) return c;
		}
		throw new AssertionError("no such column");
	}

	static int lastCheckpointBefore(int column)
	{
		TileMap track = phone.game.state2;
		int checkpoint = 0;
		for (int c : track.checkpoints[track.level - 1])
		{
			if (c != -1 && c < column) checkpoint = c;
		}
		return checkpoint;
	}

	/** Waits for a yellow card and the restart after it, and returns the foul it was given for. */
	static int yellowCard(int phaseBefore) throws InterruptedException
	{
		// The foul kind is read while the card shows, before the restart; the count must then rise
		// by exactly one, so phaseBefore is the count before the foul.
		phone.waitFor("a yellow card", 5, () -> phone.game.state2.yellowCard);
		int foul = phone.game.player.actionType;
		phone.paint();
		phone.waitFor("the restart", 10, () -> !phone.game.state2.yellowCard && phone.game.playActive);
		assertEquals(phaseBefore + 1, phone.game.state2.cardCount);
		return foul;
	}

	static void assertBackAt(int checkpoint)
	{
		assertTrue("back at column " + checkpoint + ", not " + phone.game.player.xPos / 16,
				phone.game.player.xPos <= checkpoint * 16 + 8 && phone.game.player.xPos > checkpoint * 16 - 8);
	}

	static void raceEndsWith(String panel, Phone.Condition shown) throws InterruptedException
	{
		phone.waitFor(panel, 5, shown);
		phone.paint();
		phone.waitFor("the menu", 10, () -> phone.game.state == 1);
	}

	@Test
	public void aRaceShowsItsCardAndHintThenRuns() throws Exception
	{
		phone.startRace(1);
		phone.hold(Canvas.RIGHT, 600);
		Penguin player = phone.game.player;
		assertTrue(player.speed > 0);
		assertTrue(player.xPos > 64);
		assertTrue("the view follows", phone.game.state2.spawnCounter > 0);
		assertTrue("the clock runs", phone.game.state2.frame > 0);
		phone.paint();

		int ahead = player.xPos;
		phone.hold(Canvas.LEFT, 1200);
		assertTrue("turned round", player.facingLeft);
		assertTrue("going back", player.xPos < ahead);
		phone.hold(Canvas.RIGHT, 1200);
		assertFalse(player.facingLeft);

		phone.press(Canvas.DOWN);
		assertTrue("crouching", player.crouching);
		phone.press(Canvas.UP);
		phone.waitFor("a jump", 1, () -> player.inAir);
		phone.waitFor("the landing", 2, () -> !player.inAir);
	}

	@Test
	public void walkingIntoALowHurdleBumps() throws Exception
	{
		phone.startRace(1);
		// Ground 0 with overlay 1 is the low hurdle; walking into it stops the player 23 px short
		// of its column, for column 20 at 297.
		int hurdle = column(0, 0, 1);
		phone.hold(Canvas.RIGHT, 1500);
		assertTrue(phone.game.player.blocked);
		assertEquals(hurdle * 16 - 23, phone.game.player.xPos);
	}

	@Test
	public void onASkateboardABumpSlidesBack() throws Exception
	{
		phone.startRace(2);
		assertTrue(phone.game.player.onSkateboard);
		int hurdle = column(0, 1, 1);
		assertTrue("the bump", phone.hold(Canvas.RIGHT, 3000, () -> phone.game.player.sliding));
		phone.waitFor("the end of the slide", 3, () -> !phone.game.player.sliding);
		// The slide must carry the player more than 32 px behind the point where a plain bump
		// stops.
		assertTrue(phone.game.player.xPos < hurdle * 16 - 23 - 32);
	}

	@Test
	public void foulsGiveYellowCardsAndARestartAtTheLastCheckpoint() throws Exception
	{
		phone.startRace(1);
		// Pressing ZERO brings a card of foul kind 4 and sends the player from column 30 back to
		// checkpoint 25.
		phone.placeAt(30);
		phone.press(Phone.ZERO);
		assertEquals(4, yellowCard(0));
		assertBackAt(25);

		// The search for ground and overlay both -1 starts at column 49; walking into that column
		// from 4 before is foul 1, and the hole of overlay 5 is foul 0.
		int water = column(49, -1, -1);
		phone.placeAt(water - 4);
		phone.hold(Canvas.RIGHT, 1000);
		assertEquals(1, yellowCard(1));
		assertBackAt(lastCheckpointBefore(water));

		int hole = column(0, 0, 5);
		phone.placeAt(hole - 3);
		phone.hold(Canvas.RIGHT, 1000);
		assertEquals(0, yellowCard(2));
		assertBackAt(lastCheckpointBefore(hole));
	}

	@Test
	public void snowmenAndTheirSnowballsGiveYellowCards() throws Exception
	{
		phone.startRace(5);
		TileMap track = phone.game.state2;
		// The emitter's column is [1] + [2] * 128: for 10 and 1, column 138.
		int snowman = track.emitters[0][1] + track.emitters[0][2] * 128;
		phone.placeAt(snowman - 4);
		// The first card comes while the player stands 4 columns before the emitter, as foul 2;
		// the second, walking from right beside it with its state set to 100, is foul 3.
		phone.waitFor("a snowball", 5, () -> track.yellowCard);
		assertEquals(2, yellowCard(0));

		phone.change(() -> {
			phone.game.player.xPos = snowman * 16 - 30;
			track.emitterState[0][0] = 100;
		});
		phone.hold(Canvas.RIGHT, 300);
		assertEquals(3, yellowCard(1));
	}

	@Test
	public void theLastCardIsRedAndEndsTheRace() throws Exception
	{
		phone.startRace(1);
		phone.placeAt(30);
		// One card short of the allowance, the ZERO foul is the last allowed and must turn red.
		phone.change(() -> phone.game.state2.cardCount = (byte) (phone.game.state2.allowedCards[0] - 1));
		phone.press(Phone.ZERO);
		raceEndsWith("a red card", () -> phone.game.state2.redCard);
	}

	@Test
	public void floesCarryThePlayerOverAnIceSea() throws Exception
	{
		phone.startRace(4);
		TileMap track = phone.game.state2;
		int sea = track.spawnRanges[0][1];
		phone.placeAt(sea - 3);
		// Pressed without a release, so RIGHT stays down through both waits and is let go only
		// once the floe has moved.
		phone.game.keyPressed(phone.game.getKeyCode(Canvas.RIGHT));
		phone.waitFor("a floe", 3, () -> phone.game.player.onFloe);
		int floe = phone.game.player.targetIndex;
		int boarded = track.spawnSlots[floe][2];
		phone.waitFor("the floe moving", 1, () -> track.spawnSlots[floe][2] > boarded);
		phone.game.keyReleased(phone.game.getKeyCode(Canvas.RIGHT));
		assertTrue(phone.game.player.xPos / 16 >= sea);
	}

	@Test
	public void aNewRaceAfterStandingOnAFloeTurnsOnLeft() throws Exception
	{
		// Runs the floe race first, so the next race starts right after the player stood on a
		// floe, and LEFT must still turn the player.
		floesCarryThePlayerOverAnIceSea();
		phone.startRace(1);
		phone.hold(Canvas.LEFT, 400);
		assertTrue("turned round", phone.game.player.facingLeft);
	}

	@Test
	public void withItsFloesLostTheRaceEnds() throws Exception
	{
		phone.startRace(4);
		TileMap track = phone.game.state2;
		int sea = track.spawnRanges[0][1];
		phone.change(() -> {
			// Every floe slot is set to kind 0, and the player is put five columns before the sea
			// with the view 40 px behind.
			for (int i = 0; i < track.spawnSlotCount; i++) track.spawnSlots[i][0] = 0;
			phone.game.player.xPos = (sea - 5) * 16;
			track.spawnCounter = phone.game.player.xPos - 40;
		});
		phone.hold(Canvas.RIGHT, 600);
		// panelKind 2 is this panel, as 1 is the opening hint and 0 the press-zero hint.
		raceEndsWith("the floes lost panel", () -> phone.game.player.showingPanel && phone.game.player.panelKind == 2);
	}

	@Test
	public void bumpingAgainAndAgainBringsThePressZeroHint() throws Exception
	{
		phone.startRace(6);
		TileMap track = phone.game.state2;
		int low = 0;
		while (!(track.tiles[low][1] == 1 && track.tiles[low + 3][1] == 0)) low++;
		phone.placeAt(low + 1);
		Phone.Condition hint = () -> phone.game.player.showingPanel && phone.game.player.panelKind == 0;
		boolean shown = false;
		for (int i = 0; i < 12 && !shown; i++)
		{
			// Up to 12 rounds of 400 ms, RIGHT then LEFT; LEFT is held only when RIGHT didn't
			// bring the hint, and the hint ends the loop.
			shown = phone.hold(Canvas.RIGHT, 400, hint) || phone.hold(Canvas.LEFT, 400, hint);
		}
		assertTrue(shown);
		phone.paint();
	}

	@Test
	public void theSoftKeyPausesToTheMenuAndTheOtherResumes() throws Exception
	{
		phone.startRace(1);
		phone.hold(Canvas.RIGHT, 300);
		phone.press(Phone.SOFT_LEFT);
		phone.waitForMenu();
		assertTrue(phone.game.paused);
		int x = phone.game.player.xPos;
		phone.press(Phone.SOFT_RIGHT);
		phone.waitForPlay();
		assertEquals(x, phone.game.player.xPos);
		assertEquals(1, phone.game.state2.level);
	}

	/** Runs over the finish of a track, through the result screen, back to the menu. */
	static void finish(int track) throws InterruptedException
	{
		phone.startRace(track);
		phone.placeAt(phone.game.state2.mapTileCount - 4);
		phone.hold(Canvas.RIGHT, 800);
		phone.waitFor("the result screen", 3, () -> phone.game.state == 100);
		for (int subMode = 0; subMode <= 3; subMode++)
		{
			int shown = subMode;
			phone.waitFor("result step " + subMode, 5, () -> phone.game.subMode == shown);
			phone.paint();
		}
	}

	@Test
	public void finishingATrackKeepsItsTimeAndOpensTheNext() throws Exception
	{
		GameCanvas game = phone.game;
		// A stored time of 0 is replaced by the run's time, track 2 is recorded in stageTimes[9]
		// and set to play next; clearing both and calling loadRecords shows they were saved.
		game.stageTimes[0] = 0;
		finish(1);
		int time = game.state2.frame;
		assertTrue(time > 0);
		phone.waitForMenu();
		assertEquals(time, game.stageTimes[0]);
		assertEquals(2, game.stageTimes[9]);
		assertEquals("Start plays the next track", 2, game.state2.loadedLevel);

		game.stageTimes[0] = 0;
		game.stageTimes[9] = 0;
		game.loadRecords();
		assertEquals("read back from the store", time, game.stageTimes[0]);
		assertEquals(2, game.stageTimes[9]);
	}

	@Test
	public void aRecordIsKeptUntilATrackIsFinishedFaster() throws Exception
	{
		GameCanvas game = phone.game;
		// A record of 1 frame beats any real run and stays; 99999 is beaten and replaced by the
		// run's frame count.
		game.stageTimes[0] = 1;
		finish(1);
		phone.waitForMenu();
		assertEquals(1, game.stageTimes[0]);

		game.stageTimes[0] = 99999;
		finish(1);
		phone.waitForMenu();
		assertEquals(game.state2.frame, game.stageTimes[0]);
	}

	@Test
	public void finishingTheLastTrackShowsTheWholeCompetitionPassed() throws Exception
	{
		// After the last track a fifth step, subMode 4, shows with finished set, and the result
		// screen stays for at least half a second.
		finish(9);
		phone.waitFor("the whole competition passed", 5, () -> phone.game.subMode == 4 && phone.game.state2.finished);
		Thread.sleep(500);
		assertEquals("still shown", 100, phone.game.state);
		phone.paint();
		phone.waitForMenu();
		assertEquals(9, phone.game.stageTimes[9]);
	}
}
