/*
 * Drives the game's main menu through Phone, with each test starting from the main menu (state 32)
 * and no team saved. Tests press keys and check the screen state, the menu cursor and game fields
 * read by reflection. The help test also samples one screen pixel to see whether the help marker
 * blinks. The help and exit tests end the MIDlet and start it again, so the tests after them find
 * it running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The start and the main menu: help, options, about and exit. */
public class MainMenuTest
{
	/**
	 * Phone.start launches the emulator only once, so this setup has to undo whatever the previous
	 * test left behind. Setting selectedTeam to -1 hides Continue, and setMode(32) returns to the
	 * main menu from any state.
	 */
	@Before
	public void toMainMenu()
	{
		Phone.start();
		Phone.set("GameCore", "selectedTeam", -1);
		Phone.setMode(32);
	}

	/** Presses down until the menu cursor is on entry. */
	private static void moveTo(int entry)
	{
		// At most six presses are made. A cursor that never reaches entry fails at the assert
		// below instead of looping forever.
		for (int i = 0; i < 6 && Phone.num("GameScreen", "menuIndex") != entry; i++)
		{
			Phone.press(Phone.DOWN);
		}
		assertEquals(entry, Phone.num("GameScreen", "menuIndex"));
	}

	/** True when the blinking help marker shows in one of the next frames. */
	private static boolean helpMarkerBlinks()
	{
		// The probe column is the midpoint of 132 plus the width of text 140. For example, a width
		// of 40 gives x = 86, and the pixel read is (88, 89).
		int x = (132 + ((Integer) Phone.call("GameCore", "textWidth", new Class<?>[] {String.class, int.class}, Phone.call("GameCore", "getText", new Class<?>[] {int.class}, 140), 0)).intValue()) >> 1;
		Object image = Phone.get("GameCore", "screenImage");
		int[] pixel = new int[1];
		// The marker blinks, so a single frame can miss it; up to eight frames are sampled one
		// after another.
		for (int i = 0; i < 8; i++)
		{
			Phone.frames(1);
			try
			{
				// getRGB is called by reflection because the image belongs to the classes the
				// emulator loaded. It copies one pixel into pixel[0].
				image.getClass().getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class).invoke(image, pixel, 0, 1, x + 2, 89, 1, 1);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			// The mask drops the alpha byte, so only the colour is compared.
			if ((pixel[0] & 0xFFFFFF) == 0xE0E0E0)
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void startShowsTheMainMenuWithItsTexts()
	{
		assertEquals(32, Phone.state());
		assertEquals(0, Phone.num("GameScreen", "menuIndex"));
		assertEquals("New game", Phone.call("GameCore", "getText", new Class<?>[] {int.class}, 138));
	}

	@Test
	public void continueIsSkippedWhileNoTeamIsSaved()
	{
		Phone.press(Phone.DOWN);
		// With no team saved, DOWN from entry 0 jumps over entry 1. After selectedTeam is set to
		// 3, entry 1 can be reached.
		assertEquals(2, Phone.num("GameScreen", "menuIndex"));
		Phone.press(Phone.UP);
		assertEquals(0, Phone.num("GameScreen", "menuIndex"));
		Phone.set("GameCore", "selectedTeam", 3);
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.num("GameScreen", "menuIndex"));
	}

	@Test
	public void helpOpensPagesClosesAndItsMarkerStopsOnceRead()
	{
		Phone.set("GameCore", "helpViewed", false);
		moveTo(2);
		assertTrue(helpMarkerBlinks());
		Phone.press(Phone.FIRE);
		assertEquals(38, Phone.state());
		assertTrue(Phone.flag("GameCore", "helpViewed"));
		Phone.press(Phone.RIGHT);
		// RIGHT turns a help page, so the first line moves off 0. The Integer 0 is compared with
		// the boxed field value.
		assertNotEquals(0, Phone.get("InfoPanel", "firstLine"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(32, Phone.state());
		assertEquals(2, Phone.num("GameScreen", "menuIndex"));
		assertFalse(helpMarkerBlinks());

		// The flag was stored: after the MIDlet ends and starts again, help counts as read.
		moveTo(5);
		// FIRE opens the exit question and LEFT moves to the other answer; FIRE then ends the
		// MIDlet. The exit test shows that FIRE, FIRE cancels instead.
		Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertTrue(Phone.ended());
		// The flag is cleared before the restart, so reading true afterwards can only come from
		// the stored value.
		Phone.set("GameCore", "helpViewed", false);
		Phone.restart();
		assertTrue(Phone.flag("GameCore", "helpViewed"));
	}

	@Test
	public void optionsSwitchSoundCurrencyAndDifficulty()
	{
		boolean sound = Phone.flag("GameCore", "soundOn");
		int currency = Phone.num("GameCore", "currencyIndex");
		int difficulty = Phone.num("GameCore", "difficulty");
		moveTo(3);
		Phone.press(Phone.FIRE);
		assertEquals(39, Phone.state());
		// RIGHT changes the value of the current row and DOWN moves to the next row, across three
		// rows. SOFT_LEFT leaves the screen and keeps the values.
		Phone.press(Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.SOFT_LEFT);
		assertEquals(32, Phone.state());
		assertEquals(3, Phone.num("GameScreen", "menuIndex"));
		assertEquals(!sound, Phone.flag("GameCore", "soundOn"));
		// Currency cycles through three values and difficulty through four. For example, currency
		// 2 becomes 0 and difficulty 3 becomes 0.
		assertEquals((currency + 1) % 3, Phone.num("GameCore", "currencyIndex"));
		assertEquals((difficulty + 1) % 4, Phone.num("GameCore", "difficulty"));

		// Opened again, the rows hold the new values.
		Phone.press(Phone.FIRE);
		assertEquals(39, Phone.state());
		assertEquals(!sound, Phone.flag("GameCore", "soundOn"));
		assertEquals((currency + 1) % 3, Phone.num("GameCore", "currencyIndex"));
	}

	@Test
	public void aboutOpensAndCloses()
	{
		moveTo(4);
		Phone.press(Phone.FIRE);
		assertEquals(40, Phone.state());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(32, Phone.state());
		assertEquals(4, Phone.num("GameScreen", "menuIndex"));
	}

	@Test
	public void exitAsksFirstThenEndsTheMidlet()
	{
		moveTo(5);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.flag("GameScreen", "confirmPending"));
		Phone.press(Phone.FIRE);
		assertFalse(Phone.flag("GameScreen", "confirmPending"));
		assertEquals(32, Phone.state());
		assertTrue(Phone.flag("GameCore", "running"));

		// Same key path as in the help test: FIRE, LEFT, FIRE confirms the exit, which clears
		// running.
		Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertFalse(Phone.flag("GameCore", "running"));
		assertTrue(Phone.ended());
		// The MIDlet has to be started again here, because Phone.start does not relaunch it once a
		// MIDlet is known.
		Phone.restart();
	}
}
