/*
 * Each test starts a career and opens hub entry 2, the team menu (512). It then checks a line-up
 * swap in teamOrder, the defender, midfielder and forward counts a formation sets, a tactic byte
 * in recordData, and Ready, which leads back to the hub.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The team screens: line-up, formation, tactic and ready. */
public class TeamTest
{
	/**
	 * The entry is set directly, and two frames let the screen take it up before FIRE.
	 */
	@Before
	public void toTheTeamMenu()
	{
		Phone.start();
		CareerTest.startCareer();
		Phone.set("GameScreen", "menuSelection", 2);
		Phone.frames(2);
		Phone.press(Phone.FIRE);
		assertEquals(512, Phone.state());
	}

	static int player(int slot)
	{
		return (Integer) Phone.call("GameCore", "findPlayer", new Class<?>[] {int.class, byte.class}, Phone.num("GameCore", "currentTeam"), (byte) slot);
	}

	/**
	 * Row 0 of teamOrder, the player's team line-up.
	 */
	static byte[] order()
	{
		return ((byte[][]) Phone.get("GameCore", "teamOrder"))[0];
	}

	@Test
	public void aSwapInTheLineUpShowsAndHoldsAfterLeavingAndComingBack()
	{
		int keeper = player(0);
		int sub = player(12);
		Phone.press(Phone.FIRE);
		assertEquals(513, Phone.state());
		// The first FIRE marks row 0 and twelve DOWNs move the cursor to 12. The next FIRE swaps
		// entries 0 and 12 and clears the mark to -1.
		Phone.press(Phone.FIRE);
		assertEquals(0, Phone.num("GameCore", "markedRow"));
		for (int i = 0; i < 12; i++)
		{
			Phone.press(Phone.DOWN);
		}
		assertEquals(12, Phone.num("GameCore", "cursor"));
		Phone.press(Phone.FIRE);
		assertEquals(12, order()[0]);
		assertEquals(0, order()[12]);
		assertEquals(-1, Phone.num("GameCore", "markedRow"));

		// Leaving stores the line-up in the squad; the match reads teamOrder[0][0..10] from it.
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(512, Phone.state());
		assertEquals(sub, player(order()[0]));
		assertEquals(keeper, player(order()[12]));
		// SOFT_RIGHT, FIRE, FIRE opens the line-up again (513), and the names are indexed through
		// the stored order.
		Phone.press(Phone.SOFT_RIGHT, Phone.FIRE, Phone.FIRE);
		assertEquals(513, Phone.state());
		String[] names = ((String[][]) Phone.get("GameCore", "teamPlayerNames"))[0];
		assertEquals(Phone.call("GameCore", "nameOf", new Class<?>[] {int.class}, sub), names[order()[0]]);
		assertEquals(sub, player(order()[0]));
	}

	@Test
	public void aFormationSetsTheGroupsOfTheLineUp()
	{
		Phone.set("GameScreen", "selectedGroup", -1);
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(514, Phone.state());
		// This path chooses record 4, which gives four defenders, three midfielders and three
		// forwards.
		Phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertEquals(512, Phone.state());
		assertEquals(4, Phone.num("GameCore", "selectedRecord"));
		assertEquals(4, Phone.num("GameCore", "defenderCount"));
		assertEquals(3, Phone.num("GameCore", "midfielderCount"));
		assertEquals(3, Phone.num("GameCore", "forwardCount"));
		// The tactic, then ready: the team goes back to the hub, on Continue.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertEquals(512, Phone.state());
		// The tactic chosen with LEFT, FIRE is stored as 1 in byte 441 of recordData.
		assertEquals(1, ((byte[]) Phone.get("GameCore", "recordData"))[441]);
		// UP, FIRE picks Ready (65538). SOFT_LEFT then returns to the hub with entry 1 selected.
		Phone.press(Phone.UP, Phone.FIRE);
		assertEquals(65538, Phone.state());
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(134, Phone.state());
		assertEquals(1, Phone.num("GameScreen", "menuSelection"));
	}
}
