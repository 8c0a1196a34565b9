/*
 * Each test starts a career on the hub with entry 3 selected and slot 0 as the player offered. It
 * walks with toTheOffer to the offer for the third player of a first-division club. Tests check
 * the swap and its cost, a refusal when the funds fall short, the manager money fields, and the
 * notice shown outside the window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The transfer window: the lists, the player, the offer and the swap. */
public class TransferTest
{
	@Before
	public void toTheHub()
	{
		Phone.start();
		CareerTest.startCareer();
		// Slot 0 of the player's squad is the one given in the swap, as player(own, 0) checks.
		Phone.set("GameScreen", "selectedSlot", 0);
		Phone.set("GameScreen", "menuSelection", 3);
		Phone.frames(2);
	}

	static int player(int team, int slot)
	{
		return (Integer) Phone.call("GameCore", "findPlayer", new Class<?>[] {int.class, byte.class}, team, (byte) slot);
	}

	/** The second club of the first division of the present country. */
	static int other()
	{
		// For example, league 2 gives club 65.
		return Phone.num("GameCore", "currentLeague") * 32 + 1;
	}

	static int value(int player)
	{
		return (Integer) Phone.call("GameCore", "getValue", new Class<?>[] {int.class}, player);
	}

	/** In the window: the first division, its second club, that club's third player, the offer. */
	static int toTheOffer()
	{
		// The states 1048578, 1048580 and 1048583 follow one another. Two DOWNs reach index 2, the
		// third player.
		Phone.press(Phone.FIRE);
		assertEquals(1048578, Phone.state());
		Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
		assertEquals(1048580, Phone.state());
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(1048583, Phone.state());
		return Phone.num("GameScreen", "selectedPlayer");
	}

	@Test
	public void aSwapMovesThePlayersBetweenTheClubsAndPaysTheDifference()
	{
		int own = Phone.num("GameCore", "currentTeam");
		int bought = player(other(), 2);
		int given = player(own, 0);
		int budget = Phone.num("GameCore", "budget");
		assertEquals(bought, toTheOffer());
		// The manager's money: club 49 is rated 59 (100) and second in its second division (85 x 10).
		assertEquals(100, Phone.num("GameCore", "rankValue"));
		assertEquals(850, Phone.num("GameCore", "costValue"));
		// The 950 is rankValue plus costValue, 100 + 850. The money fields together must equal the
		// budget plus that sum.
		assertEquals(budget + 950, Phone.num("GameCore", "totalValue") + Phone.num("GameCore", "bonusValue") - Phone.num("GameCore", "deduction"));
		Phone.press(Phone.FIRE);
		assertEquals(1048585, Phone.state());
		assertEquals(bought, player(own, 0));
		assertEquals(given, player(other(), 2));
		// The budget drops by the bought player's value and rises by the given player's value.
		assertEquals(budget - value(bought) + value(given), Phone.num("GameCore", "budget"));
		Phone.press(Phone.FIRE);
		assertEquals(134, Phone.state());
	}

	@Test
	public void aSwapCostingMoreThanTheFundsIsRefused()
	{
		int own = Phone.num("GameCore", "currentTeam");
		int given = player(own, 0);
		// The budget is set one below the swap's net price after 950. For example, values of 5000
		// and 3000 give a budget of 1049, so the offer stays open (1048583) and nothing moves.
		int budget = value(player(other(), 2)) - value(given) - 1 - 950;
		Phone.set("GameCore", "budget", budget);
		int bought = toTheOffer();
		Phone.press(Phone.FIRE);
		assertEquals(1048583, Phone.state());
		assertEquals(given, player(own, 0));
		assertEquals(bought, player(other(), 2));
		assertEquals(budget, Phone.num("GameCore", "budget"));
	}

	@Test
	public void aClubRatedAbove91AddsItsWholeRankToTheMoney()
	{
		byte[] info = (byte[]) Phone.get("GameCore", "playerInfo");
		byte[] data = info.clone();
		// Sets the first four info bytes of each of the eleven starters to 95, at 10 bytes per
		// player. The copy is restored after the offer, because the classes stay loaded for the
		// later tests.
		for (int s = 0; s < 11; s++)
		{
			for (int k = 0; k < 4; k++)
			{
				info[player(Phone.num("GameCore", "currentTeam"), s) * 10 + k] = 95;
			}
		}
		toTheOffer();
		System.arraycopy(data, 0, info, 0, data.length);
		// Rated 95: 50000 - 5 x 2000.
		assertEquals(40000, Phone.num("GameCore", "rankValue"));
	}

	@Test
	public void outsideTheWindowTheNoticeShows()
	{
		// Month 3 lies outside the window, so FIRE keeps the hub and shows the notice; the next
		// FIRE still stays on the hub. Month 0 is restored for the other tests.
		Phone.set("GameCore", "month", 3);
		Phone.press(Phone.FIRE);
		assertEquals(134, Phone.state());
		assertTrue(Phone.flag("GameScreen", "showLockedNotice"));
		Phone.press(Phone.FIRE);
		assertEquals(134, Phone.state());
		Phone.set("GameCore", "month", 0);
	}
}
