import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The competitions: the round view behind Fixtures, the continental cup's groups, and the cups' knockout rounds; the season goes on from test to test. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CompetitionsTest
{
	/** A career with the most valuable club of the first division of country 1, which plays in both cups. */
	@BeforeClass
	public static void career()
	{
		Phone.start();
		short[] values = (short[]) Phone.get("GameCore", "clubValues");
		int best = 0;
		for (int i = 0; i < 16; i++)
		{
			// This finds the highest value among the 16 clubs numbered 32 to 47 and keeps the
			// first one on equal values.
			best = values[32 + i] > values[32 + best] ? i : best;
		}
		CareerTest.startCareer(best, Phone.RIGHT);
		assertEquals(32 + best, Phone.num("GameCore", "currentTeam"));
	}

	/** From the hub to a competition's Fixtures: the competitions menu's row (1 league, 2 Champions, 3 Cup), then Fixtures. */
	private static void fixtures(int row)
	{
		Phone.setMode(134);
		// Hub row 4 opens the competitions menu, state 2048.
		Phone.set("GameScreen", "menuSelection", 4);
		Phone.frames(2);
		Phone.press(Phone.FIRE);
		assertEquals(2048, Phone.state());
		for (int i = 0; i < row; i++)
		{
			Phone.press(Phone.DOWN);
		}
		// FIRE opens the chosen competition, then UP, FIRE picks Fixtures in its menu. Row 2 shows
		// competition 3 and row 3 shows competition 2.
		Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE);
		assertEquals(4194306, Phone.state());
	}

	private static short[] roundTeams()
	{
		return (short[]) Phone.get("GameCore", "roundTeams");
	}

	@Test
	public void cupAndChampionsFixturesShowEachRoundAndStepThroughThemAndTheWeeksMatchStaysInPlay()
	{
		// SOFT_RIGHT moves on from the hub up to 12 times, stopping once state 256 is reached.
		for (int i = 0; i < 12 && Phone.state() != 256; i++)
		{
			Phone.press(Phone.SOFT_RIGHT);
			Phone.waitFor(() -> Phone.state() == 134 || Phone.state() == 256);
		}
		assertEquals(1, Phone.num("GameCore", "competition"));
		Phone.press(Phone.SOFT_RIGHT);
		fixtures(3);
		assertEquals(2, Phone.num("GameCore", "competition"));
		// The cup view opens on round 3, which has already been played, with 16 distinct clubs
		// that include the player's.
		assertEquals(3, Phone.num("GameCore", "round"));
		assertTrue(Phone.flag("GameCore", "roundPlayed"));
		java.util.Set<Short> clubs = new java.util.HashSet<Short>();
		for (int i = 0; i < 16; i++)
		{
			clubs.add(roundTeams()[i]);
		}
		assertEquals(16, clubs.size());
		assertTrue(clubs.contains((short) Phone.num("GameCore", "currentTeam")));
		Phone.press(Phone.RIGHT);
		assertEquals(4, Phone.num("GameCore", "round"));
		Phone.press(Phone.RIGHT);
		assertEquals(5, Phone.num("GameCore", "round"));
		// Round 5 has no clubs drawn yet, so its first slot holds -1.
		assertEquals(-1, roundTeams()[0]);
		Phone.press(Phone.LEFT, Phone.LEFT);
		assertEquals(3, Phone.num("GameCore", "round"));

		fixtures(2);
		assertEquals(3, Phone.num("GameCore", "competition"));
		assertEquals(0, Phone.num("GameCore", "round"));
		// The continental cup opens on round 0, its 32 group entrants.
		assertEquals(32, Phone.num("GameCore", "entryCount"));
		Phone.press(Phone.RIGHT);
		assertEquals(1, Phone.num("GameCore", "round"));
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(134, Phone.state());
		assertEquals(1, Phone.num("GameCore", "competition"));
	}

	/** Continue with quick results from the hub until the date (month, day) is reached. */
	private static void playUntil(int month, int day)
	{
		Phone.set("GameCore", "quickSim", true);
		long end = System.currentTimeMillis() + 120000;
		// Dates are compared as month × 8 + week. playUntil(4, 0) stops at 32, so month 3 week 7
		// (31) still plays. The form holds only while week stays below 8.
		while (System.currentTimeMillis() < end && (Phone.num("GameCore", "month") << 3) + Phone.num("GameCore", "week") < (month << 3) + day)
		{
			if (Phone.state() == 134)
			{
				Phone.set("GameScreen", "menuSelection", 1);
				Phone.frames(1);
			}
			Phone.press(Phone.FIRE);
		}
		Phone.set("GameCore", "quickSim", false);
		assertTrue(Phone.waitFor(() -> Phone.state() == 134));
	}

	@Test
	public void theContinentalGroupsSendTheirFirstTwoToTheLastSixteenWithTheirResultsShown()
	{
		playUntil(4, 0);
		byte[][] groups = (byte[][]) Phone.get("GameCore", "groupStandings");
		byte[] blocks = (byte[]) Phone.get("GameCore", "saveBlocks");
		assertEquals(3, blocks[338 * 2]);
		for (int g = 0; g < 8; g++)
		{
			int points = 0;
			for (int i = 0; i < 4; i++)
			{
				// Four clubs playing each other home and away means each plays 6 games. Column 1
				// holds the points, whose maximum is the group's best.
				assertEquals(6, groups[4 * g + i][0]);
				points = Math.max(points, groups[4 * g + i][1]);
			}
			// The group's winner heads tie g; the runner-up is away in the tie of the paired group.
			assertEquals(points, groups[blocks[338 * 2 + 260 + 16 + 2 * g]][1]);
			// g ^ 1 pairs the groups 0–1, 2–3 and so on. For g = 2, the slot read is offset 23,
			// and its entry divided by 4 must be 2, a club from group 2.
			assertEquals(g, blocks[338 * 2 + 260 + 16 + 2 * (g ^ 1) + 1] / 4);
		}
		// The Season page: the continental cup's stage reached, the last 16 (1) or the groups (0).
		boolean through = false;
		for (int i = 0; i < 16; i++)
		{
			// Each of the 16 knockout slots is turned into a club by cupClub(3, entry) and
			// compared with the player's club.
			through |= Phone.call("GameCore", "cupClub", new Class<?>[] {int.class, int.class}, 3, (int) blocks[338 * 2 + 260 + 16 + i]).equals(Phone.num("GameCore", "currentTeam"));
		}
		assertEquals(through ? 1 : 0, Phone.num("GameCore", "cupChampionRank"));
		fixtures(2);
		assertEquals(3, Phone.num("GameCore", "competition"));
		assertTrue(Phone.num("GameCore", "round") <= 5);
		byte[] shown = (byte[]) Phone.get("GameCore", "fixtures");
		// The first shown fixture must carry goals for both sides.
		assertTrue(shown[2] >= 0 && shown[3] >= 0);
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(134, Phone.state());
	}

	@Test
	public void theSeasonsEndTakesNextSeasonsEntrantsFromTheTableAndTheCupsAndTheNextSeasonPlays()
	{
		playUntil(11, 7);
		Phone.set("GameScreen", "menuSelection", 1);
		Phone.frames(1);
		Phone.press(Phone.SOFT_RIGHT);
		// SOFT_RIGHT from week 7 of month 11 ends the season in state 69.
		assertTrue(Phone.waitFor(() -> Phone.state() == 69));
		byte[] blocks = (byte[]) Phone.get("GameCore", "saveBlocks");
		byte[] entrants = ((byte[]) Phone.get("GameCore", "qualifiedTeams")).clone();
		assertEquals(7, blocks[338]);
		// The first qualified team must be the club that cupClub(2, …) gives for the cup's bracket
		// slot at offset 260.
		assertEquals(Phone.call("GameCore", "cupClub", new Class<?>[] {int.class, int.class}, 2, (int) blocks[338 + 260]), entrants[0] & 0xFF);
		byte[] order = (byte[]) Phone.call("GameScreen", "rankOrder", new Class<?>[] {int.class, int.class}, 16, 0);
		short[] teamIds = (short[]) Phone.get("GameCore", "teamIds");
		// The table's top club from rankOrder, plus 32, is stored as the first cup winner.
		assertEquals(32 + teamIds[order[0]], ((byte[]) Phone.get("GameCore", "cupWinners"))[0] & 0xFF);

		Phone.press(Phone.FIRE);
		assertEquals(66, Phone.state());
		Phone.frames(14);
		Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertTrue(Phone.waitFor(() -> Phone.state() == 134));
		java.util.Set<Integer> drawn = new java.util.HashSet<Integer>();
		java.util.Set<Integer> taken = new java.util.HashSet<Integer>();
		for (int i = 0; i < 48; i++)
		{
			// Entrants 0 to 15 go to competition 2 and entrants 16 to 47 to competition 3. Adding
			// 1000 to the second group keeps a club drawn in both cups as two members, so the sets
			// compare the draws without regard to order.
			drawn.add((Integer) Phone.call("GameCore", "cupClub", new Class<?>[] {int.class, int.class}, i < 16 ? 2 : 3, i < 16 ? i : i - 16) + (i < 16 ? 0 : 1000));
			taken.add((entrants[i] & 0xFF) + (i < 16 ? 0 : 1000));
		}
		assertEquals(taken, drawn);
		playUntil(1, 2);
		assertTrue(((byte[][]) Phone.get("GameCore", "leagueStandings"))[Phone.num("GameCore", "playerTeam")][0] > 0);
	}

	@Test
	public void theWinnerOfATieOverTwoLegsHasMoreGoalsOrAtEvenIsTheStrongerClub()
	{
		byte[] blocks = (byte[]) Phone.get("GameCore", "saveBlocks");
		byte[][] results = (byte[][]) Phone.get("GameCore", "cupResults");
		byte[] bracket = java.util.Arrays.copyOfRange(blocks, 338 + 260, 338 + 292);
		// The test rewinds the cup to a fixed point: it clears the first 16 bracket slots to -1
		// and zeroes the results of rounds 3 and 4 (indices 96 to 159).
		blocks[338] = 2;
		java.util.Arrays.fill(blocks, 338 + 260, 338 + 276, (byte) -1);
		java.util.Arrays.fill(results[0], 3 * 32, 5 * 32, (byte) 0);
		// Tie 0: the first leg 2:0 for its home side, the second 1:0 the other way; tie 1: 1:1 and 1:1.
		results[0][3 * 32] = 2;
		// The second leg uses index 128, 32 past the first leg. Tie 0 ends 2:1 on aggregate for
		// its first home side; tie 1 ends 2:2.
		results[0][4 * 32] = 1;
		results[0][3 * 32 + 2] = 1;
		results[0][3 * 32 + 3] = 1;
		results[0][4 * 32 + 2] = 1;
		results[0][4 * 32 + 3] = 1;
		Phone.call("GameCore", "advanceCup", new Class<?>[] {boolean.class, int.class}, true, 2);
		int home = (Integer) Phone.call("GameCore", "cupTie", new Class<?>[] {int.class, int.class, int.class, int.class}, 2, 3, 0, 0);
		assertEquals(home, blocks[338 + 260 + 8]);
		int a = (Integer) Phone.call("GameCore", "cupClub", new Class<?>[] {int.class, int.class}, 2, bracket[18]);
		int b = (Integer) Phone.call("GameCore", "cupClub", new Class<?>[] {int.class, int.class}, 2, bracket[19]);
		int strengthA = (Integer) Phone.call("GameCore", "clubStrength", new Class<?>[] {int.class}, a);
		int strengthB = (Integer) Phone.call("GameCore", "clubStrength", new Class<?>[] {int.class}, b);
		// Tie 1's clubs are bracket[18] and bracket[19]. At equal strength, >= gives the tie to
		// bracket[18].
		assertEquals(strengthA >= strengthB ? bracket[18] : bracket[19], blocks[338 + 260 + 9]);
		assertEquals(4, blocks[338]);
	}
}
