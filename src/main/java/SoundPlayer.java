/*
 * Plays sounds on a background thread that polls about every 5 ms. Callers only set volatile
 * request fields through requestPlay or requestStop, and run carries out a pending stop ahead of a
 * pending play. All sounds share one static Sound player built from the bytes in
 * GameCore.soundData. Stopping releases that player and resets currentSound to -1.
 */
import com.nokia.mid.sound.Sound;

public final class SoundPlayer implements Runnable
{
	public static volatile boolean stopRequested = false;
	public static volatile boolean playRequested = false;
	public static volatile int pendingSound = 0;
	public static volatile boolean pendingLoop = false;
	public boolean finished = false;
	public static boolean playing;
	public static int currentSound = -1;
	public static Sound player;

	public SoundPlayer()
	{
		Thread t = new Thread(this);
		t.start();
	}

	public final void run()
	{
		while (!finished)
		{
			// The thread busy-yields until 5 ms after this point, which sets the polling rate.
			long startTime = System.currentTimeMillis() + 5;
			if (stopRequested)
			{
				stopRequested = false;
				stopPlayback();
			}
			else if (playRequested)
			{
				playRequested = false;
				startPlayback(pendingSound, pendingLoop);
			}
			while (System.currentTimeMillis() < startTime)
			{
				Thread.yield();
			}
		}
	}

	private static Sound createSound(int index)
	{
		Sound sound = null;
		try
		{
			byte[] data = (byte[]) GameCore.soundData[index];
			sound = new Sound(data, 1);
		}
		catch (Exception e)
		{
			sound = null;
		}
		return sound;
	}

	private static void playSound(int index)
	{
		if (index != -1)
		{
			// Replaying the current sound stops the existing player instead of building a new one.
			if (currentSound == index && player != null)
			{
				try
				{
					player.stop();
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				try
				{
					stopPlayback();
					// An index outside 0..soundCount-1 leaves player null, so startPlayback then
					// plays nothing.
					if (player == null && index >= 0 && index < GameCore.soundCount)
					{
						player = createSound(index);
						currentSound = index;
					}
				}
				catch (Exception e)
				{
					currentSound = -1;
				}
			}
		}
		else
		{
			stopPlayback();
		}
	}

	private static void startPlayback(int index, boolean loop)
	{
		if (index == -1)
		{
			return;
		}
		if (player != null)
		{
			// A one-shot request is dropped while another sound is still playing.
			if (!loop && playing)
			{
				if (player.getState() == Sound.SOUND_PLAYING)
				{
					return;
				}
			}
			if (player.getState() == Sound.SOUND_PLAYING && currentSound == index)
			{
				return;
			}
		}
		try
		{
			playSound(index);
			// When muted, the player is prepared but never started.
			if (player != null && !GameCore.soundMuted)
			{
				player.setGain(150);
				// In the Nokia Sound API, play(0) loops without end and play(1) plays once.
				player.play(loop ? 0 : 1);
				playing = true;
			}
		}
		catch (Exception e)
		{
		}
	}

	private static void stopPlayback()
	{
		try
		{
			if (player != null)
			{
				if (player.getState() == Sound.SOUND_PLAYING)
				{
					player.stop();
				}
				player.release();
				player = null;
			}
			playing = false;
			currentSound = -1;
		}
		catch (Exception e)
		{
		}
	}
	
	public static void requestPlay(int index, boolean loop)
	{
		// The index and loop fields are written before the flag, so the thread reads the new
		// values once it sees the request.
		pendingSound = index;
		pendingLoop = loop;
		playRequested = true;
	}
	
	public static void requestStop()
	{
		stopRequested = true;
	}
}
