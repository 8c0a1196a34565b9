/*
 * Drives the game in the emulator through the Phone helper: it presses keys, sets and reads
 * GameCore and GameScreen fields by name, and waits until the state number changes. Most tests run
 * from the main menu (state 32) to the season hub (state 134) and check the career data found
 * there. startCareer is static so that CompetitionsTest can build its career the same way. Menus
 * are often reached by setting menuIndex or menuSelection directly and letting frames pass, rather
 * than by stepping a cursor with keys.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** A new career and Continue: the profile, the league and team choice, the season start, save and reload, and quit from the hub. */
public class CareerTest
{
	@Before
	public void toMainMenu()
	{
		Phone.start();
		// With no selected team, FIRE on New Game goes straight on; a saved team (selectedTeam 3
		// in newGameOverASavedTeamAsksFirst) raises a notice first.
		Phone.set("GameCore", "selectedTeam", -1);
		Phone.setMode(32);
		Phone.set("GameScreen", "menuIndex", 0);
	}

	/** From the main menu through the profile, the league and the team to the season hub. */
	static void startCareer()
	{
		startCareer(1, Phone.RIGHT, Phone.DOWN);
	}

	/** The same with the club at a row of the team list, the league list moved by the keys given. */
	static void startCareer(int club, int... leagueKeys)
	{
		toObjectives(club, leagueKeys);
		// The two FIREs leave the objectives; the hub comes only after the months before the
		// season have run in state 136, so the test polls rather than asserting at once.
		Phone.press(Phone.FIRE, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.state() == 134));
	}

	/** From the main menu to the new career's objectives (state 67). */
	private static void toObjectives(int club, int... leagueKeys)
	{
		// The reset is repeated here, not left to the @Before method, so a second career can be
		// started from the hub, as theBoardAsksMoreOfAStrongClub... does.
		Phone.set("GameCore", "selectedTeam", -1);
		Phone.set("GameScreen", "leaguePage", 0);
		Phone.setMode(32);
		Phone.set("GameScreen", "menuIndex", 0);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.state() == 34));
		Phone.press('*', Phone.SOFT_LEFT);
		assertEquals(35, Phone.state());
		// With RIGHT and DOWN the default career lands in league 1. With RIGHT only, the career is
		// in the first division of country 1.
		Phone.press(leagueKeys);
		Phone.press(Phone.FIRE);
		assertEquals(36, Phone.state());
		// The team row is set directly: club 1 in that division gives currentTeam 33.
		Phone.set("GameCore", "cursor", club);
		Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertEquals(43, Phone.state());
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.state() == 67));
	}

	/** Continue to the next match day, play it, and back through its results to the hub. */
	private static void playMatchDay()
	{
		// Each match day goes through SeasonTest.toMatchDay before the kick-off FIRE. The three
		// later FIREs step through the result screens of state 137.
		SeasonTest.toMatchDay();
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.state() == 137));
		Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.state() == 134));
	}

	/**
	 * Two frames let the screen take up the new selection before the next key is pressed.
	 */
	private static int menuRow(int row)
	{
		Phone.set("GameScreen", "menuSelection", row);
		Phone.frames(2);
		return row;
	}

	@Test
	public void newGameOverASavedTeamAsksFirst()
	{
		// A value other than -1 stands for a saved career, which is what triggers the notice.
		Phone.set("GameCore", "selectedTeam", 3);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.flag("GameScreen", "showNotice"));
		// The first FIRE declines and leaves the menu. LEFT then FIRE takes the other answer, the
		// same pair that confirms the quit in quitFromTheHubAsksFirst.
		Phone.press(Phone.FIRE);
		assertFalse(Phone.flag("GameScreen", "showNotice"));
		assertEquals(32, Phone.state());
		Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.state() == 34));
	}

	@Test
	public void profileIsRefusedWithAnEmptyFieldAndStoredWhenFilled() throws Exception
	{
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.state() == 34));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(34, Phone.state());
		assertTrue(Phone.flag("GameScreen", "editing"));
		// The pause before '3' keeps it apart from the '2'. The test expects the name field to end
		// in "AD".
		Phone.press(Phone.FIRE, '*', '2');
		Phone.sleep(1300);
		Phone.press('3', Phone.SOFT_LEFT);
		assertEquals(35, Phone.state());
		String[] fields = (String[]) Phone.get("GameScreen", "profileFields");
		assertTrue(fields[0].endsWith("AD"));

		RecordStore store = RecordStore.openRecordStore("minfo", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		// The record's first byte is twice the name's length in characters. For a 4-character
		// name, record[0] is 8, and record[9], the byte just past those 8, must be 'D'.
		assertEquals(fields[0].length() * 2, record[0]);
		assertEquals('D', record[1 + record[0]]);
	}

	@Test
	public void aLeagueAndATeamStartTheSeasonWithItsBudgetAndFixtures()
	{
		startCareer();
		assertEquals(3, Phone.num("GameCore", "selectedTeam"));
		assertEquals(1, Phone.num("GameCore", "currentLeague"));
		short[] teamIds = (short[]) Phone.get("GameCore", "teamIds");
		assertEquals(17, teamIds[Phone.num("GameCore", "playerTeam")]);
		// Clubs of this division are numbered from 32, so team id 17 is club 49.
		assertEquals(32 + 17, Phone.num("GameCore", "currentTeam"));
		int[] budgets = (int[]) Phone.get("GameCore", "countryBudgets");
		assertEquals(budgets[1] * 10, Phone.num("GameCore", "startBudget"));
		byte[] fixtures = (byte[]) Phone.get("GameCore", "leagueFixtures");
		// The fixture table should hold 961 bytes: 30 × 8 × 4, plus 1.
		assertEquals(30 * 8 * 4 + 1, fixtures.length);
		assertEquals(2007, Phone.num("GameCore", "year"));
	}

	@Test
	public void theMonthsBeforeTheSeasonArePlayedInTheBackgroundAndTheSeasonStartsAfresh()
	{
		toObjectives(1, Phone.RIGHT, Phone.DOWN);
		Phone.press(Phone.FIRE, Phone.FIRE);
		byte[] continental = ((byte[][]) Phone.get("GameCore", "cupResults"))[1];
		boolean played = false;
		// The loop looks for any of the 32 result slots of cup 1 changing from -1 while the
		// background months run, for at most 40 frames.
		for (int i = 0; i < 40 && Phone.state() == 136; i++)
		{
			for (int at = 0; at < 32; at++)
			{
				played |= continental[at] != -1;
			}
			Phone.frames(1);
		}
		assertTrue(played);
		assertTrue(Phone.waitFor(() -> Phone.state() == 134));
		// On arriving at the hub, month is back at 0, every one of those results is -1 again and
		// the first group row shows 0.
		assertEquals(0, Phone.num("GameCore", "month"));
		for (byte goals : continental)
		{
			assertEquals(-1, goals);
		}
		assertEquals(0, ((byte[][]) Phone.get("GameCore", "groupStandings"))[0][0]);
	}

	private static int[] targets()
	{
		return new int[] {Phone.num("GameCore", "leagueRank"), Phone.num("GameCore", "nationLeagueRank"), Phone.num("GameCore", "championRank")};
	}

	@Test
	public void theBoardAsksMoreOfAStrongClubAndHoldsItsTargetsThroughTheSeason()
	{
		// The weak club is run first; the second startCareer resets the state, so both sets of
		// targets come from a fresh career.
		startCareer(2, Phone.RIGHT);
		int[] weak = targets();
		startCareer(0, Phone.RIGHT);
		int[] strong = targets();
		// Club 34 of the first division of country 1 is rated 68, club 32 is rated 78.
		assertArrayEquals(new int[] {2, 3, 2}, weak);
		assertArrayEquals(new int[] {5, 4, 5}, strong);
		playMatchDay();
		assertTrue(((byte[][]) Phone.get("GameCore", "leagueStandings"))[Phone.num("GameCore", "playerTeam")][0] > 0);
		// After a match has been played, the targets must not have been recomputed.
		assertArrayEquals(strong, targets());
	}

	@Test
	public void quitFromTheHubAsksFirst()
	{
		startCareer();
		// Row 8 of the hub menu is Quit.
		menuRow(8);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.flag("GameScreen", "confirmQuit"));
		Phone.press(Phone.FIRE);
		assertEquals(134, Phone.state());
		assertFalse(Phone.flag("GameScreen", "confirmQuit"));
		Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
		Phone.frames(12);
		assertEquals(32, Phone.state());
	}

	@Test
	public void saveAndReloadFromTheOptionsThenContinueAfterARestart()
	{
		startCareer();
		// The league place is -1 until a match has been played.
		assertEquals(-1, ((int[]) Phone.get("GameCore", "selectedSlots"))[0]);
		playMatchDay();
		int place = ((int[]) Phone.get("GameCore", "selectedSlots"))[0];
		assertTrue(place >= 0);
		menuRow(7);
		Phone.press(Phone.FIRE);
		// Row 7 opens the options in state 16384, where two FIREs save and return to the hub.
		assertEquals(16384, Phone.state());
		Phone.press(Phone.FIRE, Phone.FIRE);
		assertEquals(134, Phone.state());
		int budget = Phone.num("GameCore", "budget");
		int week = Phone.num("GameCore", "week");
		int team = Phone.num("GameCore", "currentTeam");
		// A copy is taken, because the array itself is zeroed in place before the restart.
		byte[] competitions = ((byte[]) Phone.get("GameCore", "saveBlocks")).clone();
		assertNotNull(RecordStore.listRecordStores());

		// Reload: what changed since the save is undone.
		Phone.set("GameCore", "budget", budget + 123);
		menuRow(7);
		// DOWN moves to the second option, reload, and LEFT, FIRE confirms it.
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.state() == 134));
		assertEquals(budget, Phone.num("GameCore", "budget"));

		// The emulator ends and starts again: Continue brings the career back.
		Phone.setMode(32);
		Phone.set("GameScreen", "menuIndex", 5);
		Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertTrue(Phone.ended());
		// These fields are cleared by hand so that the values checked after the restart can only
		// have come from the saved record.
		Phone.set("GameCore", "budget", 0);
		Phone.set("GameCore", "week", 5);
		Phone.set("GameCore", "currentTeam", 0);
		java.util.Arrays.fill((byte[]) Phone.get("GameCore", "saveBlocks"), (byte) 0);
		Phone.set("GameCore", "league", -1);
		((int[]) Phone.get("GameCore", "selectedSlots"))[0] = -1;
		Phone.restart();
		// A saved career opens the menu on Continue, and Continue shows the league place again.
		assertTrue(Phone.waitFor(() -> Phone.state() == 32 && Phone.num("GameScreen", "menuIndex") == 1));
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.state() == 134));
		assertEquals(budget, Phone.num("GameCore", "budget"));
		assertEquals(week, Phone.num("GameCore", "week"));
		assertEquals(team, Phone.num("GameCore", "currentTeam"));
		assertArrayEquals(competitions, (byte[]) Phone.get("GameCore", "saveBlocks"));
		// Team ids 16, 17 and 18 open the reloaded league's list.
		assertArrayEquals(new short[] {16, 17, 18}, java.util.Arrays.copyOf((short[]) Phone.get("GameCore", "teamIds"), 3));
		assertEquals(place, ((int[]) Phone.get("GameCore", "selectedSlots"))[0]);
	}
}
