import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet in MicroEmulator's headless device, as the README's command does in a window,
 * and drives it as the phone does: key codes go in through the emulator's display, and the game
 * runs its own frames. The game's classes are those the emulator loaded, read by reflection.
 */
public final class Phone
{
	/**
	 * Negative codes for the game and soft keys. press also takes a character code, such as '*'.
	 */
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	/**
	 * Kept for the whole JVM: the emulator is launched once and shared by every test class.
	 */
	private static Object midlet;

	private Phone()
	{
	}

	/** Starts the emulator and the MIDlet once, and waits for the main menu. */
	public static synchronized void start()
	{
		// Only the first call launches the emulator; later calls just wait for the menu.
		if (midlet == null)
		{
			org.microemu.app.Headless.main(new String[] {"GloftRFMG"});
			midlet = MIDletBridge.getCurrentMIDlet();
		}
		// Up to 20 seconds for the canvas and at least three frames. Reads that fail while the
		// game is still loading are retried.
		long until = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < until)
		{
			try
			{
				if (midlet != null && get("GloftRFMG", "gameCanvas") != null && num("GameCore", "frameTick") > 2)
				{
					return;
				}
			}
			catch (RuntimeException e)
			{
			}
			sleep(20);
		}
		throw new IllegalStateException("the MIDlet did not start");
	}

	public static Class<?> type(String name)
	{
		try
		{
			// Loaded through the MIDlet's own loader. A copy of the class loaded elsewhere would
			// have its own static fields.
			return Class.forName(name, true, midlet.getClass().getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Field field(String cls, String name) throws NoSuchFieldException
	{
		Field f = type(cls).getField(name);
		f.setAccessible(true);
		return f;
	}

	public static Object get(String cls, String name)
	{
		try
		{
			return field(cls, name).get(null);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static int num(String cls, String name)
	{
		// Goes through Number, so byte, short and int fields all read the same way.
		return ((Number) get(cls, name)).intValue();
	}

	public static boolean flag(String cls, String name)
	{
		return ((Boolean) get(cls, name)).booleanValue();
	}

	public static void set(String cls, String name, Object value)
	{
		try
		{
			field(cls, name).set(null, value);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Calls a static method of the game, on the game's thread between two frames. */
	public static Object call(String cls, String name, Class<?>[] types, Object... args)
	{
		try
		{
			Method m = type(cls).getMethod(name, types);
			m.setAccessible(true);
			return m.invoke(null, args);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the MIDlet again after it ended, as the emulator's launcher does. A phone starts it in
	 * a new VM; the emulator keeps the classes, so the exit box the MIDlet ended in is closed here.
	 */
	public static void restart()
	{
		set("GameScreen", "confirmPending", false);
		try
		{
			// Common's methods are not public, so they are reached by reflection.
			Method instance = org.microemu.app.Common.class.getDeclaredMethod("getInstance");
			instance.setAccessible(true);
			Method startMidlet = org.microemu.app.Common.class.getDeclaredMethod("startMidlet", Class.class, org.microemu.MIDletAccess.class);
			startMidlet.setAccessible(true);
			// The new MIDlet replaces the old one, so press reaches the new display. start then
			// waits for its canvas.
			midlet = ((org.microemu.MIDletContext) startMidlet.invoke(instance.invoke(null), midlet.getClass(), null)).getMIDlet();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		start();
	}

	public static int state()
	{
		return num("GameScreen", "state");
	}

	/** Opens a screen the way the code does, then lets a frame draw it. */
	public static void setMode(int mode)
	{
		call("GameScreen", "setMode", new Class<?>[] {int.class}, mode);
		// Two frames, so the screen is drawn before any pixel is read.
		frames(2);
	}

	/** Presses and releases each key in turn, a few frames apart. */
	public static void press(int... keyCodes)
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess();
		for (int keyCode : keyCodes)
		{
			display.keyPressed(keyCode);
			display.keyReleased(keyCode);
			// Three frames after each key, so the game handles it before the next key or
			// assertion.
			frames(3);
		}
	}

	/** Waits until the game has run n more frames, while its loop runs. */
	public static void frames(int n)
	{
		// Once the loop has stopped, frameTick no longer moves, so a short sleep replaces the
		// wait.
		if (!flag("GameCore", "running"))
		{
			sleep(300);
			return;
		}
		int until = num("GameCore", "frameTick") + n;
		long deadline = System.currentTimeMillis() + 10000;
		// Also stops waiting when running turns false partway through, as it does on exit.
		while (num("GameCore", "frameTick") < until && flag("GameCore", "running"))
		{
			if (System.currentTimeMillis() > deadline)
			{
				throw new IllegalStateException("the game loop stopped in state " + state() + " running " + flag("GameCore", "running"));
			}
			sleep(5);
		}
	}

	/** Waits up to ten seconds for a condition; true when it came. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition)
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > deadline)
			{
				return false;
			}
			sleep(20);
		}
		return true;
	}

	/** True once the MIDlet has ended. */
	public static boolean ended()
	{
		// The MIDlet counts as ended once its gameCanvas field is null.
		return waitFor(() -> get("GloftRFMG", "gameCanvas") == null);
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag that Thread.sleep cleared.
			Thread.currentThread().interrupt();
		}
	}
}
