package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia phone's sound class, which no registry serves: it keeps the data it is
 * given and follows play and stop with its state, but makes no sound.
 */
public class Sound
{
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	public static final int SOUND_UNINITIALIZED = 3;

	private byte[] data;
	private int state;
	private int gain = 255;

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
		this.gain = Math.max(0, Math.min(255, gain));
	}

	public int getState()
	{
		return state;
	}
}
