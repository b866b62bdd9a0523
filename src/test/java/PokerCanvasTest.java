/*
 * Ranks fixed five-card hands with PokerCanvas.hand and checks both the name and the payout they
 * map to; no game or phone is started.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Jacks or Better hand rules and their payouts. */
public class PokerCanvasTest {

	private static final int C = 0, D = 1, H = 2, S = 3;

	/** The Card value of a rank (ace 1, king 13) in a suit. */
	private static int card(int rank, int suit) {
		// Kings wrap to 0 within their suit: king of spades is 3*13 + 13 % 13 = 39, and ace of
		// clubs is 1.
		return suit * 13 + rank % 13;
	}

	private static void assertHand(String name, int pays, int... rankSuit) {
		int[] cards = new int[5];
		// The varargs alternate rank and suit, so ten values make five cards.
		for (int i = 0; i < 5; i++) cards[i] = card(rankSuit[2 * i], rankSuit[2 * i + 1]);
		int value = PokerCanvas.hand(cards);
		assertEquals(name, PokerCanvas.HANDS[value]);
		assertEquals(name, pays, PokerCanvas.PAYS[value]);
	}

	@Test
	public void eachHandPaysByTheTable() {
		assertHand("Royal Flush", 250, 13, S, 1, S, 11, S, 10, S, 12, S);
		assertHand("Straight Flush", 50, 9, H, 13, H, 10, H, 12, H, 11, H);
		assertHand("Four of a Kind", 25, 7, C, 7, D, 2, S, 7, H, 7, S);
		assertHand("Full House", 9, 4, C, 13, D, 4, H, 13, S, 4, S);
		assertHand("Flush", 6, 2, D, 9, D, 13, D, 4, D, 7, D);
		assertHand("Straight", 4, 6, C, 7, D, 8, H, 9, S, 10, C);
		assertHand("Three of a Kind", 3, 12, C, 12, D, 12, H, 3, S, 8, C);
		assertHand("Two Pair", 2, 2, C, 2, D, 5, H, 5, S, 13, C);
		assertHand("Jacks or Better", 1, 11, C, 11, D, 2, H, 5, S, 9, C);
		assertHand("Nothing", 0, 2, C, 4, D, 6, H, 8, S, 10, C);
	}

	@Test
	public void aceIsHighOrLowAndPairsBelowJacksPayNothing() {
		assertHand("Straight", 4, 1, C, 2, D, 3, H, 4, S, 5, C);
		// 10 to ace has max 13 and min 1, so it counts only through the ace-high check.
		assertHand("Straight", 4, 10, C, 11, D, 12, H, 13, S, 1, C);
		assertHand("Straight Flush", 50, 1, H, 2, H, 3, H, 4, H, 5, H);
		// Ranks do not wrap past the ace: Q-K-A-2-3 spans 12 and holds no 10.
		assertHand("Nothing", 0, 12, C, 13, D, 1, H, 2, S, 3, C);
		assertHand("Jacks or Better", 1, 1, C, 1, D, 2, H, 5, S, 9, C);
		assertHand("Jacks or Better", 1, 13, C, 13, D, 2, H, 5, S, 9, C);
		// Tens are the highest pair that pays nothing.
		assertHand("Nothing", 0, 10, C, 10, D, 2, H, 5, S, 9, C);
	}
}
