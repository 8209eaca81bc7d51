package PrilaLia;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Menu music and the short effects of the race. The volume runs 0..6, as the settings page shows
 * it in dots; at 0 nothing plays. Where the phone has no sound device the failure is dropped and
 * the game goes on.
 */
public class SoundEffects
{
	static int volume = 3;
	static Player music = null;

	public static int getVolume()
	{
		return volume;
	}

	public static void setVolume(int level)
	{
		if (level < 0) level = 0;
		if (level > 6) level = 6;
		volume = level;

		if (music != null)
		{
			setMusicLevel();
		}
	}

	/**
	 * Plays the menu music from its start, in a loop, stopping any music already playing.
	 */
	public static void startMusic()
	{
		stopAll();
		if (volume == 0) return;

		try
		{
			InputStream is = SoundEffects.class.getResourceAsStream("/sound/menu.mid");
			music = Manager.createPlayer(is, "audio/midi");
			music.realize();
			music.setLoopCount(-1);
			setMusicLevel();
			music.start();
		}
		catch (Exception e)
		{
			stopAll();
		}
	}

	public static void stopAll()
	{
		if (music != null)
		{
			try
			{
				music.stop();
			}
			catch (Exception e)
			{
			}
			music.close();
			music = null;
		}
	}

	/** A short mid tone: a yellow card, or the floes lost. */
	public static void play()
	{
		tone(72, 120);
	}

	/** A low tone: the player bumped into a hurdle. */
	public static void playBump()
	{
		tone(48, 80);
	}

	/** A high tone: the finish line. */
	public static void playGoal()
	{
		tone(84, 300);
	}

	static void setMusicLevel()
	{
		VolumeControl control = (VolumeControl) music.getControl("VolumeControl");
		if (control != null)
		{
			control.setLevel(volume * 100 / 6);
		}
	}

	static void tone(int note, int duration)
	{
		if (volume == 0) return;

		try
		{
			Manager.playTone(note, duration, volume * 100 / 6);
		}
		catch (Exception e)
		{
		}
	}
}
