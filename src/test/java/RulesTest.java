/*
 * Calls CardGameCanvas's rule methods directly on canvases built against the running MIDlet and
 * reads their results from private fields. The canvas helper builds a level 1 canvas, clears its
 * hands and fills them with the given card strings (suit * 100 + rank). The doubts helper stages
 * one claim of sevens and returns whether the mobile doubts it, keeping whether the claim was a
 * lie in lied.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Test;

/** The rules in CardGameCanvas that the game's jobs rest on, on a canvas of the running MIDlet. */
public class RulesTest extends Phone {

	@Test
	public void dealGivesEachSide26PlusFourPerLevelSortedByRank() {
		CardGameCanvas g = new CardGameCanvas(m, 1);
		// A set drops duplicates, so a size of 52 means every card was dealt exactly once.
		HashSet all = new HashSet(cards(g, "pickCards"));
		all.addAll(cards(g, "player2Cards"));
		assertEquals("level 1 deals the whole pack once", 52, all.size());
		for (int suit = 1; suit <= 4; suit++)
			for (int rank = 1; rank <= 13; rank++)
				assertTrue(all.contains(String.valueOf(suit * 100 + rank)));
		assertSortedByRank(cards(g, "pickCards"));

		// Level 5 deals 26 + 4 * 4 = 42 to each side.
		g = new CardGameCanvas(m, 5);
		assertEquals(42, cards(g, "pickCards").size());
		assertEquals(42, cards(g, "player2Cards").size());
		assertSortedByRank(cards(g, "pickCards"));
	}

	@Test
	public void sortPickPileOrdersByRankNotSuit() {
		CardGameCanvas g = canvas("413 110 209 301 207", "");
		g.sortPickPile();
		// The ranks 1, 7, 9, 10 and 13 are put in order regardless of suit.
		assertEquals(Arrays.asList("301", "207", "209", "110", "413"), cards(g, "pickCards"));
	}

	@Test
	public void computeRankOrderFindsMostAndTwoLeastHeldRanks() {
		// The mobile holds three 7s, two 4s and one each of 2 and 9. That gives 7 as the most held
		// and 2, then 9, as the least held.
		CardGameCanvas g = canvas("", "107 207 307 102 109 204 304");
		g.computeRankOrder();
		assertEquals((byte) 7, get(g, "dominantRank"));
		assertEquals((byte) 2, get(g, "smallRank"));
		assertEquals((byte) 9, get(g, "secSmallRank"));

		// 8 and 3 are each held twice, and 3 wins.
		g = canvas("", "108 208 103 203");
		g.computeRankOrder();
		assertEquals("a tie keeps the lower rank", (byte) 3, get(g, "dominantRank"));

		// With an empty hand, the dominant rank is 1 and both small ranks are 0.
		g = canvas("", "");
		g.computeRankOrder();
		assertEquals((byte) 1, get(g, "dominantRank"));
		assertEquals((byte) 0, get(g, "smallRank"));
		assertEquals((byte) 0, get(g, "secSmallRank"));
	}

	@Test
	public void checkDoubtLimitRisesWithTheLevel() {
		// At level 1, holding two sevens, a claim of two sevens passes and a claim of three is
		// doubted. At level 3 with one held, the edge moves to seven versus eight; at level 5 with
		// none, to eight versus nine.
		assertFalse(doubts(1, 2, 2, 7));
		assertTrue(doubts(1, 2, 3, 7));
		assertFalse(doubts(3, 1, 7, 7));
		assertTrue(doubts(3, 1, 8, 7));
		assertFalse(doubts(5, 0, 8, 7));
		assertTrue(doubts(5, 0, 9, 7));
	}

	@Test
	public void checkDoubtCatchesALieOnlyWhenACardDiffers() {
		// The doubt depends on the count alone. Whether it was a lie depends on the first card
		// shown: "107" matches the claim, "108" does not.
		assertTrue(doubts(1, 2, 3, 7));
		assertFalse(lied);
		assertTrue(doubts(1, 2, 3, 8));
		assertTrue(lied);
	}

	@Test
	public void playRankPlaysTheFirstSuitHeldOfThatRank() {
		CardGameCanvas g = canvas("", "307 407 112 212");
		g.playRank((byte) 7);
		g.playRank((byte) 12);
		// The mobile holds no 5, so nothing is played. Each played card goes to both the played
		// list and the table.
		g.playRank((byte) 5);
		assertEquals(Arrays.asList("307", "112"), cards(g, "playedCards"));
		assertEquals(Arrays.asList("307", "112"), cards(g, "tableCards"));
		assertEquals(Arrays.asList("407", "212"), cards(g, "player2Cards"));
	}

	@Test
	public void saveStateThenLoadStateRestoresTheGame() {
		CardGameCanvas g = new CardGameCanvas(m, 3);
		// Two picks give a selected count of 2 for the load to restore.
		g.pickCard();
		g.pickCard();
		// The mobile plays the rank of the first card in its hand.
		g.playRank((byte) (Integer.parseInt((String) cards(g, "player2Cards").elementAt(0)) % 100));
		CardGameCanvas.scoreP1 = 10000;
		CardGameCanvas.scoreP2 = 5000;
		String[] lists = {"pickCards", "player2Cards", "tableCards", "playedCards", "player1SelectedCards"};
		Vector[] before = new Vector[lists.length];
		for (int i = 0; i < lists.length; i++)
			before[i] = new Vector(cards(g, lists[i]));

		byte[] saved = g.saveState();
		// Besides returning the bytes, saveState leaves the player's hand empty.
		assertTrue(cards(g, "pickCards").isEmpty());
		// Record 5 is where loadState reads the game from. The scores are zeroed to show that it
		// restores them.
		m.writeRecord(saved, 5, false);
		CardGameCanvas.scoreP1 = 0;
		CardGameCanvas.scoreP2 = 0;
		m.resumeGame = true;
		g.loadState(1);

		assertFalse(m.resumeGame);
		for (int i = 0; i < lists.length; i++)
			assertEquals(lists[i], before[i], cards(g, lists[i]));
		assertEquals((byte) 3, get(g, "currentLevel"));
		assertEquals((byte) 2, get(g, "selectedCardCount"));
		assertTrue((Boolean) get(g, "doubtDisabled"));
		assertEquals(10000, CardGameCanvas.scoreP1);
		assertEquals(5000, CardGameCanvas.scoreP2);
	}

	/**
	 * Set by each call of doubts to the canvas's playerLied.
	 */
	boolean lied;

	/** The mobile holds `held` sevens, and the player shows `count` cards of `rank` as sevens. */
	boolean doubts(int level, int held, int count, int rank) {
		// Neither hand holds a seven until the loop adds the mobile's held ones, "307" and "407".
		CardGameCanvas g = canvas("102 103 104 105 106 108 109 110 111 112", "201 202 203 204 205 206");
		for (int i = 0; i < held; i++)
			cards(g, "player2Cards").addElement((i + 3) + "07");
		for (int i = 0; i < count; i++)
			cards(g, "playedCards").addElement(i == 0 ? "1" + (rank < 10 ? "0" : "") + rank : "107");
		// The hands changed after the canvas was built, so the rank counts are taken again.
		g.recountRanks();
		set(g, "currentLevel", (byte) level);
		set(g, "declaredRank", (byte) 7);
		set(g, "declaredCount", (byte) count);
		set(g, "random", script(999));
		g.checkDoubt();
		lied = (Boolean) get(g, "playerLied");
		return (Boolean) get(g, "aiDoubts");
	}

	CardGameCanvas canvas(String mine, String mobile) {
		CardGameCanvas g = new CardGameCanvas(m, 1);
		// resetGame clears the dealt hands. An empty string would split into one empty card, so it
		// is skipped.
		g.resetGame();
		if (mine.length() > 0)
			cards(g, "pickCards").addAll(Arrays.asList(mine.split(" ")));
		if (mobile.length() > 0)
			cards(g, "player2Cards").addAll(Arrays.asList(mobile.split(" ")));
		return g;
	}

	static void assertSortedByRank(Vector hand) {
		for (int i = 1; i < hand.size(); i++)
			assertTrue(Integer.parseInt((String) hand.elementAt(i - 1)) % 100 <= Integer.parseInt((String) hand.elementAt(i)) % 100);
	}
}
