package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia phone's sound class, which no registry serves: it keeps the data it is
 * given and follows play and stop with its state, but makes no sound. A tune counts as playing for
 * a tenth of a second for each byte of its data, times its repeats; 0 repeats plays until stopped.
 */
public class Sound
{
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	public static final int SOUND_UNINITIALIZED = 3;

	private byte[] data;
	private int state;
	private int gain = 255;
	private long end;

	public Sound(byte[] data, int type)
	{
		this.data = data;
		state = data == null ? SOUND_UNINITIALIZED : SOUND_STOPPED;
	}

	public void play(int loop)
	{
		if (data != null)
		{
			state = SOUND_PLAYING;
			end = loop == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + 100L * data.length * loop;
		}
	}

	public void stop()
	{
		if (state == SOUND_PLAYING)
		{
			state = SOUND_STOPPED;
		}
	}

	public void release()
	{
		data = null;
		state = SOUND_UNINITIALIZED;
	}

	public void setGain(int gain)
	{
		// Kept but never used here, while on Nokia phones gain sets volume.
		this.gain = Math.max(0, Math.min(255, gain));
	}

	public int getState()
	{
		if (state == SOUND_PLAYING && System.currentTimeMillis() >= end)
		{
			state = SOUND_STOPPED;
		}
		return state;
	}
}
