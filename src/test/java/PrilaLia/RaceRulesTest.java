/*
 * Builds its own TileMap and Penguin outside the emulator and drives the player by calling its
 * methods directly. JUnit makes a fresh instance for each test, so each one starts from its own
 * load. The volume is set to 0 once, so tone returns before it reaches Manager.
 */
package PrilaLia;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a race rests on, tick by tick on the shipped tracks: the player's own moves, called as
 * the game loop calls them.
 */
public class RaceRulesTest
{
	TileMap track = new TileMap();
	Penguin player = new Penguin(track);

	@BeforeClass
	public static void quiet()
	{
		SoundEffects.setVolume(0);
	}

	void load(int level)
	{
		track.level = level;
		track.reset();
		player.reset();
	}

	int column(int overlay)
	{
		// The search has no bound: the overlay must lie on some column whose ground isn't -1, or
		// the index runs past the array.
		int c = 0;
		while (track.tiles[c][0] == -1 || track.tiles[c][1] != overlay) c++;
		return c;
	}

	/** Runs at full walking speed towards a hurdle and jumps 40 px before it. */
	void jumpAt(int hurdle, boolean high)
	{
		player.xPos = hurdle * 16 - 20 - 40;
		player.speed = 8;
		if (high) player.crouch();
		player.jump();
		int top = player.yPos;
		while (player.inAir)
		{
			player.updateMotion();
			top = Math.min(top, player.yPos);
		}
		// The highest point, the smallest y, must be 60 for the high jump and 81 for the plain
		// one.
		assertEquals(high ? 96 - 36 : 96 - 15, top);
	}

	@Test
	public void aJumpClearsTheLowHurdleAndOnlyTheHighJumpTheTallOne()
	{
		load(1);
		int low = column(1), tall = column(0);
		jumpAt(low, false);
		assertFalse(player.blocked);
		assertTrue(player.xPos > low * 16);

		jumpAt(tall, false);
		assertTrue("bumped", player.blocked);
		assertEquals(tall * 16 - 23, player.xPos);

		player.blocked = false;
		jumpAt(tall, true);
		assertFalse(player.blocked);
		assertTrue(player.xPos > tall * 16);
	}

	@Test
	public void foulsAreYellowUntilTheTracksAllowanceThenRed()
	{
		load(3);
		int allowed = track.allowedCards[2];
		// With the count at allowance - 2 the foul of kind 2 stays yellow; at allowance - 1 the
		// same foul reaches the allowance and turns red.
		track.cardCount = (byte) (allowed - 2);
		player.setAction(2);
		assertTrue(track.yellowCard);
		assertFalse(track.redCard);

		track.yellowCard = false;
		track.cardCount = (byte) (allowed - 1);
		player.setAction(2);
		assertTrue(track.redCard);
	}

	@Test
	public void aRestartGoesBackToTheLastCheckpointBehind()
	{
		load(1);
		player.xPos = 60 * 16;
		track.spawnCounter = player.xPos - 40;
		player.respawn(player.xPos);
		// retreat is called until it returns true; the player must then stand within 8 px of
		// column 48, at 760 < x <= 776.
		while (!player.retreat()) {}
		assertTrue(player.xPos <= 48 * 16 + 8 && player.xPos > 48 * 16 - 8);

		player.xPos = 25 * 16 + 8;
		player.respawn(player.xPos);
		// From 408 px, standing on column 25 itself, the restart point found is column 1's, at 24
		// px.
		assertEquals(1 * 16 + 8, player.respawnX);
	}

	/** Puts the player standing still on a floe, the track not drifting. */
	int standOn(int kind)
	{
		// The search has no bound, so a floe of that kind must exist; the player is put 4 px past
		// the floe's x.
		int floe = 0;
		while (track.spawnSlots[floe][0] != kind) floe++;
		player.xPos = track.spawnSlots[floe][2] + 4;
		player.onFloe = true;
		player.targetIndex = floe;
		track.drift = 0;
		return floe;
	}

	@Test
	public void aBreakingFloeBreaksAfterTenStomps()
	{
		load(8);
		int floe = standOn(4);
		// Ten updates leave the kind at 4; the eleventh must set it to 99 and give a yellow card.
		for (int tick = 0; tick < 10; tick++) player.updateFloe();
		assertEquals(4, track.spawnSlots[floe][0]);
		player.updateFloe();
		assertEquals(99, track.spawnSlots[floe][0]);
		assertTrue("a yellow card", track.yellowCard);
	}

	@Test
	public void twoFloesPushedTogetherBreakBoth()
	{
		load(8);
		int floe = standOn(3);
		int next = floe + 1;
		track.spawnSlots[next][2] = track.spawnSlots[floe][2] + 30;
		player.frame = 0;
		player.updateFloe();
		player.updateFloe();
		assertEquals(99, track.spawnSlots[floe][0]);
		assertEquals(99, track.spawnSlots[next][0]);
		assertTrue(track.yellowCard);
	}

	@Test
	public void walkingOffAFloeOverOpenWaterFallsIn()
	{
		load(4);
		// the sea's first floe gone: behind the second lies open water
		track.spawnSlots[standOn(3)][0] = 0;
		standOn(3);
		player.facingLeft = true;
		player.speed = 8;
		for (int tick = 0; tick < 10 && !track.yellowCard; tick++) player.updateAnimation();
		assertTrue("fell into the water", track.yellowCard);
		assertEquals(1, player.actionType);
	}

	@Test
	public void whereAFloeIsGoneThePlayerFallsIn()
	{
		load(4);
		int gone = standOn(3);
		track.spawnSlots[gone][0] = 0;
		player.onFloe = false;
		player.updateAnimation();
		assertTrue("fell into the water", track.yellowCard);
	}
}
