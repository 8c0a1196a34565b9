/*
 * Runs one career for the whole class, so the tests share and change the same season state:
 * standings, month, week and squads. Continue (SOFT_RIGHT on the hub, state 134) advances weeks up
 * to a match day (256), a live match (8388619) and the results (137). Other tests cover the pause
 * menu, the season end (69, then 66) and the competitions menu. Game methods are also called
 * directly for the table order, team values and simulated matches. toMatchDay sets the calendar so
 * the next Continue leads to a match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The season hub's Continue with the week and its results, the season end, and the match day with its menu. */
public class SeasonTest
{
	@BeforeClass
	public static void career()
	{
		Phone.start();
		Phone.setMode(32);
		CareerTest.startCareer();
	}

	/**
	 * Column 0 of a team's row counts matches played, as the match test checks with played + 1.
	 */
	private static byte[][] standings()
	{
		return (byte[][]) Phone.get("GameCore", "standings");
	}

	/** Continue from the hub until a match day's menu shows. */
	static void toMatchDay()
	{
		// Month 1, week 0 is set so that Continue reaches a match day. Each press waits until the
		// game is back at the hub or on the match day.
		Phone.setMode(134);
		Phone.set("GameCore", "tournamentMode", false);
		Phone.set("GameCore", "month", 1);
		Phone.set("GameCore", "week", 0);
		// At most four Continues are made. The waitFor result is ignored, and the assert after the
		// loop decides the outcome.
		for (int i = 0; i < 4 && Phone.state() != 256; i++)
		{
			Phone.press(Phone.SOFT_RIGHT);
			Phone.waitFor(() -> Phone.state() == 134 || Phone.state() == 256);
		}
		assertEquals(256, Phone.state());
	}

	@Test
	public void continuePlaysAWeekWithoutAMatch()
	{
		Phone.setMode(134);
		Phone.set("GameCore", "tournamentMode", false);
		Phone.set("GameCore", "month", 0);
		Phone.set("GameCore", "week", 2);
		Phone.press(Phone.SOFT_RIGHT);
		// From week 2, one Continue gives week 3 back on the hub. From week 7, the month rolls
		// over to 1 and the week resets to 0.
		assertTrue(Phone.waitFor(() -> Phone.state() == 134 && Phone.num("GameCore", "week") == 3));
		Phone.set("GameCore", "week", 7);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(() -> Phone.num("GameCore", "month") == 1));
		assertEquals(0, Phone.num("GameCore", "week"));
	}

	/** True when no text lies in a column of the results list: every pixel there is the background's. */
	private static boolean gapAt(int x)
	{
		Object image = Phone.get("GameCore", "screenImage");
		// Reads a block 8 pixels wide and 60 high starting at (x, 34), and compares every pixel
		// with the first one.
		int[] pixels = new int[8 * 60];
		try
		{
			image.getClass().getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class).invoke(image, pixels, 0, 8, x, 34, 8, 60);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		for (int p : pixels)
		{
			if (p != pixels[0])
			{
				return false;
			}
		}
		return true;
	}

	@Test
	public void aMatchDayPlaysLiveAndItsResultReachesTheTables()
	{
		toMatchDay();
		int player = Phone.num("GameCore", "playerTeam");
		int played = standings()[player][0];
		// Another club has its best player on the bench: for the week's matches it fields its best eleven.
		short[] teamIds = (short[]) Phone.get("GameCore", "teamIds");
		// Slot 0 is used unless the player's team, opponentTeam or opponent is 0; in that case
		// slot 15 is used.
		int slot = player == 0 || Phone.num("GameCore", "opponentTeam") == 0 || Phone.num("GameCore", "opponent") == 0 ? 15 : 0;
		int club = (Integer) Phone.call("GameCore", "clubOf", new Class<?>[] {int.class}, (int) teamIds[slot]);
		byte[] teamData = (byte[]) Phone.get("GameCore", "teamData");
		// Looks for the highest-rated squad slot among 1 to 17; on a tie the lower slot wins.
		// Swapping it into slot 17 puts that player on the bench before the match.
		int best = 1;
		for (int s = 2; s < 18; s++)
		{
			best = rating(club, s) > rating(club, best) ? s : best;
		}
		swapSlots(teamData, club, best, 17);
		int star = squadPlayer(club, 17);
		Phone.press(Phone.FIRE);
		assertEquals(8388619, Phone.state());
		// The score is copied now, because the live array keeps changing while the match runs.
		int[] score = ((int[]) Phone.get("GameCore", "score")).clone();
		Phone.frames(20);
		// After 20 frames the clock must be past 10, which shows the match is being played live.
		assertTrue(Phone.num("GameCore", "matchClock") > 10);
		assertTrue(Phone.waitFor(() -> Phone.state() == 137));
		byte[] results = (byte[]) Phone.get("GameCore", "results");
		boolean home = Phone.flag("GameCore", "playerIsHome");
		// The results row holds the home team, the away team, then the goals, in score order.
		assertEquals(player, results[home ? 0 : 1]);
		assertEquals(score[0], results[2]);
		assertEquals(score[1], results[3]);
		assertEquals(played + 1, standings()[player][0]);
		boolean plays = false;
		for (int s = 0; s < 11; s++)
		{
			plays |= squadPlayer(club, s) == star;
		}
		assertTrue(plays);
		// Each score stands between its two clubs: the columns beside it hold no text.
		Phone.frames(40);
		// Checks the text-free columns 40 to 47 and 80 to 87 once the results list has drawn.
		assertTrue(gapAt(40) && gapAt(80));
		Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.state() == 134));
	}

	private static int squadPlayer(int club, int slot)
	{
		return (Integer) Phone.call("GameCore", "findPlayer", new Class<?>[] {int.class, byte.class}, club, (byte) slot);
	}

	private static int rating(int club, int slot)
	{
		return (Integer) Phone.call("GameCore", "playerRating", new Class<?>[] {int.class}, squadPlayer(club, slot));
	}

	/**
	 * Each club has 38 bytes, two per squad slot. For example, club 3, slot 17 starts at byte 3 ×
	 * 38 + 34 = 148.
	 */
	private static void swapSlots(byte[] teamData, int club, int a, int b)
	{
		for (int i = 0; i < 2; i++)
		{
			byte t = teamData[club * 38 + 2 * a + i];
			teamData[club * 38 + 2 * a + i] = teamData[club * 38 + 2 * b + i];
			teamData[club * 38 + 2 * b + i] = t;
		}
	}

	@Test
	public void thePauseMenuSwapsPlayersAndQuitAsksFirst()
	{
		toMatchDay();
		// The match menu's Line-up opens the player's squad on the panel's first page.
		Phone.set("GameScreen", "detailMode", 2);
		// DOWN, FIRE on the match menu opens the line-up (257), which resets detailMode from 2 to
		// 0.
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(257, Phone.state());
		assertEquals(0, Phone.num("GameScreen", "detailMode"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(256, Phone.state());
		// FIRE, SOFT_LEFT reaches the pause menu (8388608). The clock holds still for the next
		// five frames.
		Phone.press(Phone.FIRE, Phone.SOFT_LEFT);
		assertEquals(8388608, Phone.state());
		int clock = Phone.num("GameCore", "matchClock");
		Phone.frames(5);
		assertEquals(clock, Phone.num("GameCore", "matchClock"));
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(8388615, Phone.state());
		byte[] order = ((byte[][]) Phone.get("GameCore", "teamOrder"))[0];
		byte first = order[0];
		// FIRE marks row 0, eleven DOWNs move to row 11, and FIRE swaps the two rows. The array
		// was fetched beforehand, so the swap shows through it.
		Phone.press(Phone.FIRE);
		for (int i = 0; i < 11; i++)
		{
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		assertNotEquals(first, order[0]);
		assertEquals(first, order[11]);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(8388608, Phone.state());
		// Entry 6 asks before quitting, and a second FIRE keeps the pause menu. Five UPs then
		// reach the entry that brings back the live match.
		Phone.set("GameScreen", "menuIndex", 6);
		Phone.press(Phone.FIRE, Phone.FIRE);
		assertEquals(8388608, Phone.state());
		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals(8388619, Phone.state());
		assertTrue(Phone.waitFor(() -> Phone.state() == 137));
	}

	@Test
	public void theTableOrdersByPointsThenGoalDifferenceThenGoals()
	{
		byte[][] table = standings();
		for (int i = 0; i < 4; i++)
		{
			java.util.Arrays.fill(table[i], (byte) 0);
		}
		table[0][1] = 3;
		table[1][1] = 4;
		table[2][1] = 4;
		table[2][5] = 3;
		table[3][1] = 4;
		table[3][5] = 3;
		table[3][7] = 5;
		// Column 1 decides first, putting team 0 last. Column 5 then ranks teams 2 and 3 above
		// team 1, and column 7 puts team 3 above team 2.
		byte[] order = (byte[]) Phone.call("GameScreen", "rankOrder", new Class<?>[] {int.class, int.class}, 4, 0);
		assertEquals("[3, 2, 1, 0]", java.util.Arrays.toString(order));
	}

	/** Fire reaches the frame that runs the season's step given: the game's loop waits for its keys while the step is read. */
	private static void fireOnSeasonStep(int step)
	{
		try
		{
			// getDeclaredField is used because these fields are read without the public-only
			// lookup that Phone uses.
			java.lang.reflect.Field lock = Phone.type("GameCore").getDeclaredField("keyLock");
			java.lang.reflect.Field pending = Phone.type("GameCore").getDeclaredField("pendingKeys");
			lock.setAccessible(true);
			pending.setAccessible(true);
			for (int i = 0; i < 40; i++)
			{
				// Holding keyLock for 200 ms stalls the game's loop at its key read. If inputIndex
				// already equals step, the key 256 is placed while the lock is still held, so the
				// frame of that step receives it.
				synchronized (lock.get(null))
				{
					Phone.sleep(200);
					if (Phone.num("GameScreen", "inputIndex") == step)
					{
						pending.setInt(null, 256);
						return;
					}
				}
				// The 40 ms outside the lock lets the game run frames between checks. After 40
				// tries without the step, the method throws.
				Phone.sleep(40);
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("step " + step + " went by");
	}

	@Test
	public void theSeasonEndsAndTheTopThreeOfTheSecondDivisionGoUp()
	{
		Phone.setMode(134);
		byte[][] table = standings();
		int player = Phone.num("GameCore", "playerTeam");
		// With 100 points the player's team leads, and sortTable reorders the table to match.
		table[player][1] = 100;
		Phone.call("GameCore", "sortTable", new Class<?>[0]);
		int club = Phone.num("GameCore", "currentTeam") - 32;
		Phone.set("GameCore", "tournamentMode", false);
		// Week 6 of month 11 is set so that at most three Continues reach the season end (state
		// 69).
		Phone.set("GameCore", "year", 2008);
		Phone.set("GameCore", "month", 11);
		Phone.set("GameCore", "week", 6);
		// Club 56 (24 in the country) is rated 48: its value grows by 100 / 10 a season.
		int value = (Integer) Phone.call("GameCore", "getTeamValue", new Class<?>[] {int.class}, 24);
		for (int i = 0; i < 3 && Phone.state() != 69; i++)
		{
			Phone.press(Phone.SOFT_RIGHT);
			Phone.waitFor(() -> Phone.state() == 134 || Phone.state() == 69);
		}
		assertEquals(69, Phone.state());
		assertEquals(1, Phone.num("GameCore", "leagueRank"));
		byte[] info = (byte[]) Phone.get("GameCore", "playerInfo");
		int age = info[5];
		Phone.press(Phone.FIRE);
		assertEquals(66, Phone.state());
		// Fire in the frame of step 10 waits for the last step, which makes every player a year older.
		fireOnSeasonStep(10);
		Phone.frames(14);
		Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.state() == 134));
		// A player younger than 35 ages one year; otherwise the age resets to 19. For example, 34
		// becomes 35 and 35 becomes 19.
		assertEquals(age < 35 ? age + 1 : 19, info[5]);
		assertEquals(2, Phone.num("GameCore", "division"));
		short[] teamIds = (short[]) Phone.get("GameCore", "teamIds");
		assertEquals(club, teamIds[Phone.num("GameCore", "playerTeam")]);
		int promoted = 0;
		for (int i = 0; i < teamIds.length; i++)
		{
			// Counts the entries of 16 or above in teamIds; exactly three must be present after
			// the season.
			promoted += teamIds[i] >= 16 ? 1 : 0;
		}
		assertEquals(3, promoted);
		// The new season clears the played column.
		assertEquals(0, standings()[0][0]);
		assertEquals(value + 10, Phone.call("GameCore", "getTeamValue", new Class<?>[] {int.class}, 24));
	}

	@Test
	public void theCompetitionsMenuShowsTheCalendarTheTableAndTheCup()
	{
		Phone.setMode(134);
		Phone.set("GameScreen", "menuSelection", 4);
		Phone.frames(2);
		Phone.press(Phone.FIRE);
		assertEquals(2048, Phone.state());
		// FIRE then RIGHT opens the calendar (2051) at cursor 1, on the current month.
		Phone.press(Phone.FIRE, Phone.RIGHT);
		assertEquals(2051, Phone.state());
		assertEquals(Phone.num("GameCore", "month"), Phone.num("GameCore", "currentMonth"));
		assertEquals(1, Phone.num("GameCore", "calendarCursor"));
		// Each of the three key paths reaches state 4194304, with tradeMode 1, 2 and 3 in turn.
		Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE, Phone.FIRE);
		assertEquals(4194304, Phone.state());
		assertEquals(1, Phone.num("GameScreen", "tradeMode"));
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.UP, Phone.FIRE, Phone.FIRE);
		assertEquals(4194304, Phone.state());
		assertEquals(2, Phone.num("GameScreen", "tradeMode"));
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.UP, Phone.UP, Phone.FIRE, Phone.FIRE);
		assertEquals(4194304, Phone.state());
		assertEquals(3, Phone.num("GameScreen", "tradeMode"));
		// menuSelection is changed before leaving, yet the hub comes back on entry 4, the
		// Competitions entry.
		Phone.set("GameScreen", "menuSelection", 1);
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(134, Phone.state());
		assertEquals(4, Phone.num("GameScreen", "menuSelection"));
	}

	@Test
	public void theStrongerClubWinsMoreOften()
	{
		byte[] order = (byte[]) Phone.call("GameScreen", "rankOrder", new Class<?>[] {int.class, int.class}, 16, 0);
		int strongest = -1;
		int weakest = -1;
		// Picks the slots with the highest and lowest teamStrength; with strict comparisons, the
		// first slot found keeps a tie.
		for (int slot = 0; slot < 16; slot++)
		{
			int strength = (Integer) Phone.call("GameCore", "teamStrength", new Class<?>[] {int.class}, slot);
			if (strongest == -1 || strength > (Integer) Phone.call("GameCore", "teamStrength", new Class<?>[] {int.class}, strongest))
			{
				strongest = slot;
			}
			if (weakest == -1 || strength < (Integer) Phone.call("GameCore", "teamStrength", new Class<?>[] {int.class}, weakest))
			{
				weakest = slot;
			}
		}
		int wins = 0;
		for (int i = 0; i < 60; i++)
		{
			byte result = (Byte) Phone.call("GameCore", "simulateMatch", new Class<?>[] {int.class, int.class, boolean.class, boolean.class, boolean.class, boolean.class, int.class, boolean.class},
					weakest, strongest, false, false, false, false, 0, false);
			// Low bits 1 add one and low bits 3 subtract one; anything else counts 0. The net over
			// 60 matches must exceed 15, for example 30 ones and 10 threes give 20.
			wins += (result & 15) == 1 ? 1 : (result & 15) == 3 ? -1 : 0;
		}
		assertTrue(wins > 15);
		assertEquals(16, order.length);
	}
}
