import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The Records and Club screens of the season hub, and the weekly money. */
public class RecordsTest
{
	@Before
	public void toTheHub()
	{
		Phone.start();
		// Every test starts at the hub, state 134, which each test returns to.
		CareerTest.startCareer();
	}

	/** Chooses a hub entry with the keys. */
	private static void openHubEntry(int row, int state)
	{
		// The selection is set directly; two frames redraw it before FIRE.
		Phone.set("GameScreen", "menuSelection", row);
		Phone.frames(2);
		Phone.press(Phone.FIRE);
		assertEquals(state, Phone.state());
	}

	/** The screen's pixels in a band of rows. */
	private static int[] rows(int y, int h)
	{
		Object image = Phone.get("GameCore", "screenImage");
		// The screen is read 128 pixels wide, so pixel (x, y) of the band is at y * 128 + x.
		int[] pixels = new int[128 * h];
		try
		{
			image.getClass().getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class).invoke(image, pixels, 0, 128, 0, y, 128, h);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		return pixels;
	}

	/** Runs the season's week screen once, as the hub's Continue does, back to the hub. */
	private static void runAWeek()
	{
		Phone.setMode(136);
		// The week screen goes back to the hub on its own; a timeout fails the test.
		assertTrue(Phone.waitFor(() -> Phone.state() == 134));
	}

	@Test
	public void recordsShowTheProfileTheCountedResultsAndTheManagerLevel()
	{
		// Three home wins and a home draw, two away losses and a final won, as the match code counts them.
		Phone.set("GameCore", "resultCounts", new short[] {3, 1, 0, 0, 0, 2, 1, 0, 0});
		Phone.set("GameCore", "trophyCounts", new short[] {1, 0, 0, 0, 0, 0, 0, 0});
		Phone.set("GameCore", "rankLevel", (byte) 4);
		Phone.set("GameScreen", "selectedSlot", 17);
		// Row 5 of the hub opens state 4096.
		openHubEntry(5, 4096);

		// The profile page reads the name back from the record store.
		String[] fields = (String[]) Phone.get("GameScreen", "profileFields");
		String name = fields[0];
		assertFalse(name.isEmpty());
		// The field is cleared, so finding the name again proves the page read it back.
		fields[0] = "";
		Phone.press(Phone.FIRE);
		assertEquals(4097, Phone.state());
		assertEquals(name, fields[0]);
		Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);
		assertEquals(4098, Phone.state());

		String[] grid = (String[]) Phone.get("GameScreen", "labelTexts");
		// Home 3 1 0 gives 75%, or 3 wins in 4. Away 0 0 2 gives 0%, and the final 1 0 0 gives
		// 100%. The totals are 4 wins, 1 draw and 2 losses.
		assertEquals("3 1 0 75% 0 0 2 0% 1 0 0 100% 4 1 2", String.join(" ", java.util.Arrays.copyOf(grid, 15)));
		assertEquals("1", ((String[]) Phone.get("GameScreen", "altRowTexts"))[0]);

		// Page 0 names the manager level from rankLevel: another level draws another word.
		int[] legend = rows(44, 26);
		Phone.set("GameCore", "rankLevel", (byte) 0);
		// Three RIGHTs bring the page index back to 0, which redraws the legend with the new
		// level.
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
		assertEquals(0, Phone.num("GameScreen", "inputIndex"));
		assertFalse(java.util.Arrays.equals(legend, rows(44, 26)));
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(134, Phone.state());
	}

	@Test
	public void theClubShowsMoneyThatMovedTheRanksAndPlaysThePreview()
	{
		openHubEntry(6, 8192);
		Phone.press(Phone.FIRE);
		assertEquals(8193, Phone.state());
		int[] before = rows(47, 28);
		// Two SOFT_RIGHTs back out of both screens; the hub keeps row 6 selected.
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(134, Phone.state());
		assertEquals(6, Phone.num("GameScreen", "menuSelection"));

		runAWeek();
		assertTrue(Phone.num("GameCore", "income") > 0 && Phone.num("GameCore", "expenses") > 0);
		openHubEntry(6, 8192);
		Phone.press(Phone.FIRE);
		// The band is read again after the week's income and expenses have moved.
		assertFalse(java.util.Arrays.equals(before, rows(47, 28)));

		// '*' plays the club's music when the sound is on.
		Phone.set("GameCore", "soundOn", true);
		Phone.press('*');
		// The track played is currentTeam % 8.
		int track = Phone.num("GameCore", "currentTeam") % 8;
		assertEquals(track, Phone.num("SoundPlayer", "pendingSound"));

		// The ranks: no league place before a league match, then the place in the table.
		Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);
		assertEquals(8194, Phone.state());
		assertEquals(-1, Phone.num("GameCore", "leaguePlace"));
		byte[][] table = (byte[][]) Phone.get("GameCore", "standings");
		// Writing into the player's row is enough for a place to be found when the screen opens
		// again.
		table[Phone.num("GameCore", "playerTeam")][1] = 3;
		table[Phone.num("GameCore", "playerTeam")][2] = 1;
		Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);
		assertEquals(0, Phone.num("GameCore", "leaguePlace"));
		Phone.press(Phone.RIGHT);
		assertEquals(1, Phone.num("GameScreen", "inputIndex"));
		// Its hint scrolls through the info panel, whose colour stays around the letters.
		Phone.frames(30);
		int[] hint = rows(100, 11);
		int panel = 0;
		// Counts pixels in columns 5 to 122 that match the band's colour at x 5, row 0. More than
		// half of the 118 × 11 = 1298 pixels must match.
		for (int x = 5; x < 123; x++)
		{
			for (int y = 0; y < 11; y++)
			{
				panel += hint[y * 128 + x] == hint[5] ? 1 : 0;
			}
		}
		assertTrue(panel > 118 * 11 / 2);
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(134, Phone.state());
	}

	@Test
	public void eachWeekPaysWagesAndSponsorsAndHomeMatchesSellTickets()
	{
		int budget = Phone.num("GameCore", "budget");
		int income = Phone.num("GameCore", "income");
		int expenses = Phone.num("GameCore", "expenses");
		int sponsors = Phone.num("GameCore", "sponsorIncome");
		int wages = Phone.num("GameCore", "wageCosts");
		int tickets = Phone.num("GameCore", "ticketIncome");
		assertTrue(sponsors > 0 && wages > 0 && tickets > 0);
		// The week screen's pass at the season start only sets up the month.
		assertEquals(Phone.num("GameCore", "startBudget"), budget);
		runAWeek();
		runAWeek();
		// Each week adds sponsors and takes wages. With budget 1000, sponsors 50 and wages 30, two
		// weeks give 1040.
		assertArrayEquals(new int[] {budget + 2 * (sponsors - wages), income + 2 * sponsors, expenses + 2 * wages},
				new int[] {Phone.num("GameCore", "budget"), Phone.num("GameCore", "income"), Phone.num("GameCore", "expenses")});

		Phone.set("GameCore", "playerIsHome", false);
		// The away result adds no money. The home result adds ticketIncome once.
		Phone.call("GameCore", "applyResult", new Class<?>[] {int.class}, 3);
		Phone.set("GameCore", "playerIsHome", true);
		Phone.call("GameCore", "applyResult", new Class<?>[] {int.class}, 1);
		assertEquals(budget + 2 * (sponsors - wages) + tickets, Phone.num("GameCore", "budget"));
		assertEquals(income + 2 * sponsors + tickets, Phone.num("GameCore", "income"));
	}
}
