/*
 * Plays the card game screen through key presses on the running MIDlet and checks its private
 * fields by reflection. Each test starts a game from the menu with play. Where a job needs known
 * cards, deal replaces both hands, and script replaces the canvas's random source so the mobile's
 * choices repeat run to run. The game answers on other threads, so mobile, settle and pastTheDoubt
 * wait on its animation and doubt flags before the next key. Cards are strings of suit * 100 +
 * rank, so "205" is rank 5. The scores are static on CardGameCanvas and are set or read directly.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs of the game screen. Hands are set by the test where a job needs known cards, and the
 * mobile's dice are scripted where its choice would otherwise be random.
 */
public class GameTest extends Phone {
	/**
	 * The canvas of the current test, set by play once the game is shown.
	 */
	CardGameCanvas g;

	@Test
	public void playerPicksShowsAndClaims() {
		play("New Game");
		// The player holds suit 1 ranks 1 to 12 and the mobile holds all of suit 2.
		deal("101 102 103 104 105 106 107 108 109 110 111 112", "201 202 203 204 205 206 207 208 209 210 211 212 213");
		set(g, "random", script(999));
		for (int i = 0; i < 10; i++)
			key(RIGHT);
		// Ten RIGHT presses from the first card put the cursor on index 10. With a top index of 2
		// it sits at place 8 of the window, because pick reads the cursor as topCardIndex +
		// selectedCardIndex.
		assertEquals("window scrolled past nine", (byte) 2, get(g, "topCardIndex"));
		key(FIRE);
		assertEquals(Arrays.asList("111"), cards(g, "player1SelectedCards"));
		// Options row 1 and then Back cancel the pick.
		options(1);
		key(RIGHT_SOFT);
		assertEquals("Back puts the pick back", 12, cards(g, "pickCards").size());
		// The card returns to its old index 10, not to the end of the hand.
		assertEquals("111", cards(g, "pickCards").elementAt(10));
		assertTrue(cards(g, "player1SelectedCards").isEmpty());

		// Nine FIRE presses ask for nine picks; after eight the next one is refused.
		for (int i = 0; i < 9; i++)
			key(FIRE);
		shown(m.alert);
		assertEquals("You can not select more than eight cards", m.alert.getString());
		assertEquals(8, cards(g, "player1SelectedCards").size());
		// The alert replaced the canvas, so the test shows the canvas again and waits for it
		// before the next key.
		m.display.setCurrent(g);
		shown(g);
		// Show and Back return the eight picks to the hand before the real turn.
		options(1);
		key(RIGHT_SOFT);

		pick("105");
		claim(5);
		// The mobile answers the claim of fives by putting 205 on the table.
		mobile();
		assertEquals(Arrays.asList("105", "205"), cards(g, "tableCards"));
		assertEquals((byte) 5, get(g, "aiCurrentRank"));
		// Ok closes the mobile's move.
		key(FIRE);
		assertFalse("the turn is the player's again", (Boolean) get(g, "aiTurn"));
		pick("107");
		// A claim of sevens while the turn is on fives is refused, and the table does not change.
		claim(7);
		shown(m.alert);
		assertEquals("Say according to turn or say pass and the turn is 5", m.alert.getString());
		assertEquals(Arrays.asList("105", "205"), cards(g, "tableCards"));
	}

	@Test
	public void mobilePassesCatchesALieAndDoubtsWrongly() {
		play("New Game");
		// The mobile holds no ace, and two fives (205 and 305), so rank 5 is its most held.
		deal("101 102 103 104 105 106 107 108 109 110", "205 305 202 203 204 206 207 208 209 210 211 212 213");
		set(g, "random", script(999));
		pick("101");
		claim(1);
		mobile();
		assertTrue("holding no ace, it passes", (Boolean) get(g, "mobPassed"));
		assertEquals(Arrays.asList("101"), cards(g, "tableCards"));
		key(FIRE);

		set(g, "random", script(0));
		// Showing 102 as an ace is a lie.
		pick("102");
		claim(1);
		mobile();
		assertTrue((Boolean) get(g, "doubtShown"));
		assertTrue("the lie sends the table to the player", cards(g, "pickCards").containsAll(Arrays.asList("101", "102")));
		assertTrue(cards(g, "tableCards").isEmpty());
		pastTheDoubt();
		waitFor("the mobile's lead", () -> (Boolean) get(g, "aiMoveShown"));
		assertEquals("it leads its most held rank", (byte) 5, get(g, "aiCurrentRank"));
		// It leads with a single five, although it holds two.
		assertEquals(Arrays.asList("205"), cards(g, "playedCards"));
		settle();
		key(FIRE);

		// A true claim of fives, doubted anyway because the scripted 0 is still in place.
		pick("105");
		claim(5);
		mobile();
		assertTrue((Boolean) get(g, "doubtShown"));
		assertTrue("the wrong doubt sends the table to the mobile", cards(g, "player2Cards").containsAll(Arrays.asList("205", "105")));
		assertTrue(cards(g, "tableCards").isEmpty());
		pastTheDoubt();
		// After losing the doubt, the mobile hands the lead to the player.
		waitFor("the player's lead", () -> !(Boolean) get(g, "aiTurn"));
		assertTrue((Boolean) get(g, "playerLeads"));
	}

	@Test
	public void doubtShowsTheMobilesCardsAndSendsTheTableToTheLoser() {
		play("New Game");
		// The player holds no 102. The mobile holds all of suit 2, so it can answer fives
		// truthfully.
		deal("101 103 104 105 106 107 108 109 110 111", "201 202 203 204 205 206 207 208 209 210 211 212 213");
		set(g, "random", script(999));
		pick("105");
		claim(5);
		mobile();
		key(FIRE);
		// Options row 2 is the player's doubt.
		options(2);
		assertTrue("the mobile's cards are shown", (Boolean) get(g, "playViewFlag"));
		assertTrue("it told the truth: the player takes the table", cards(g, "pickCards").containsAll(Arrays.asList("105", "205")));
		settle();
		key(FIRE);
		assertTrue("the mobile moves next", (Boolean) get(g, "aiTurn"));

		// The mobile now holds two twos and no ace.
		deal("101 103 104 105 106 107 108 109 110 111", "201 202 302 203 205 206 207 208 209 210 211 212 213");
		set(g, "random", script(999, 0, 0));
		pick("101");
		claim(1);
		mobile();
		assertEquals("it bluffs", Arrays.asList("203"), cards(g, "playedCards"));
		key(FIRE);
		options(2);
		assertTrue("it lied: the mobile takes the table", cards(g, "player2Cards").containsAll(Arrays.asList("101", "203")));
		assertTrue(cards(g, "tableCards").isEmpty());
		settle();
		key(FIRE);
		assertFalse("the player leads", (Boolean) get(g, "aiTurn"));
	}

	@Test
	public void showAllCountsTheHandAndPassHandsTheLeadToTheMobile() {
		play("New Game");
		set(g, "random", script(999));
		// Options row 0 opens the rank chart.
		options(0);
		assertTrue((Boolean) get(g, "showRankChart"));
		byte[] counted = new byte[13];
		for (Object card : cards(g, "pickCards"))
			counted[Integer.parseInt((String) card) % 100 - 1]++;
		assertArrayEquals(counted, (byte[]) get(g, "playerRankCount"));
		key(FIRE);
		assertFalse((Boolean) get(g, "showRankChart"));

		// Row 1 with nothing picked passes, and the mobile leads.
		options(1);
		waitFor("the mobile's lead", () -> (Boolean) get(g, "aiMoveShown"));
		Vector played = cards(g, "playedCards");
		assertFalse(played.isEmpty());
		for (Object card : played)
			assertEquals((byte) (Integer.parseInt((String) card) % 100), get(g, "aiCurrentRank"));
		// Both sides start level 1 with 26 cards, so the mobile holds 26 minus the cards it led.
		assertEquals(26 - played.size(), cards(g, "player2Cards").size());
	}

	@Test
	public void emptyHandEndsTheLevelThenNextDealsMoreOrPauseLeaves() {
		play("New Game");
		// An empty hand, once repainted, ends the level in the player's favour, worth 5000.
		cards(g, "pickCards").removeAllElements();
		g.repaint();
		waitFor("the level's end", () -> CardGameCanvas.scoreP1 == 5000);
		assertEquals(0, CardGameCanvas.scoreP2);
		// Ok starts level 2, which deals 26 + 4 = 30 to each side.
		key(FIRE);
		assertEquals((byte) 2, get(g, "currentLevel"));
		assertEquals(2, m.maxLevel);
		assertEquals(30, cards(g, "pickCards").size());
		assertEquals(30, cards(g, "player2Cards").size());
		assertEquals("scores carry over", 5000, CardGameCanvas.scoreP1);

		// An empty mobile hand gives the mobile the 5000 instead.
		cards(g, "player2Cards").removeAllElements();
		g.repaint();
		waitFor("the mobile's win", () -> CardGameCanvas.scoreP2 == 5000);
		// The soft key here pauses into the menu, where Resume is offered first.
		key(RIGHT_SOFT);
		menu();
		assertEquals("Resume", rows()[0]);
	}

	@Test
	public void gameOverOnLevelFiveOrAt15000() {
		// On level 5, a won level ends the game.
		play("Levels", "Level5");
		cards(g, "pickCards").removeAllElements();
		g.repaint();
		waitFor("game over", () -> g.finished);
		// Record 5 is back to a single 0 byte, so no game is left to resume.
		assertArrayEquals(new byte[] {0}, m.readRecord(5));
		key(FIRE);
		menu();
		assertNull(m.game);
		assertEquals("New Game", rows()[0]);

		play("New Game");
		// 10000 + 5000 for the level reaches 15000, which ends the game on level 1 as well.
		CardGameCanvas.scoreP1 = 10000;
		cards(g, "pickCards").removeAllElements();
		g.repaint();
		waitFor("game over", () -> g.finished);
		// The soft key here leaves the MIDlet, and the score is kept as the high score in record
		// 2.
		key(RIGHT_SOFT);
		assertNotSame(m, MIDletBridge.getCurrentMIDlet());
		assertEquals("15000", m.readString(2));
		assertArrayEquals("no game to resume", new byte[] {0}, m.readRecord(5));
	}

	@Test
	public void pauseSavesTheGameAndResumeBringsItBack() {
		play("Levels", "Level3");
		CardGameCanvas.scoreP1 = 5000;
		CardGameCanvas.scoreP2 = 10000;
		Vector mine = new Vector(cards(g, "pickCards"));
		Vector mobile = new Vector(cards(g, "player2Cards"));
		// Options row 3 pauses and saves the game.
		options(3);
		menu();
		assertEquals("Resume", rows()[0]);
		// Level 3 deals 34 + 34 = 68 cards, so the record is expected to be 50 + 136 = 186 bytes
		// long.
		assertEquals(50 + 2 * 68, m.readRecord(5).length);
		// Clearing the score shows that Resume restores it from the record.
		CardGameCanvas.scoreP1 = 0;
		open("Resume");
		shown(g);
		assertEquals(mine, cards(g, "pickCards"));
		assertEquals(mobile, cards(g, "player2Cards"));
		assertEquals(5000, CardGameCanvas.scoreP1);
		assertEquals(10000, CardGameCanvas.scoreP2);
		assertEquals((byte) 3, get(g, "currentLevel"));
		assertEquals(3, m.maxLevel);
	}

	@Test
	public void exitSavesTheRunningGameAndKeepsLevelAndHighScore() {
		play("Levels", "Level3");
		// Pausing and resuming gets a running game, as opposed to a freshly chosen level.
		options(3);
		open("Resume");
		shown(g);
		cards(g, "pickCards").removeAllElements();
		g.repaint();
		waitFor("the level's end", () -> CardGameCanvas.scoreP1 == 5000);
		key(FIRE);
		Vector mine = new Vector(cards(g, "pickCards"));
		// A second start of the app must find level 4 in record 1, the score in record 2 and the
		// hand in the saved game.
		restart();
		assertEquals("4", m.readString(1));
		assertEquals("5000", m.readString(2));
		menu();
		assertEquals("Resume", rows()[0]);
		open("Resume");
		waitFor("the game", () -> m.game != null && m.display.getCurrent() == m.game);
		assertEquals(mine, cards(m.game, "pickCards"));
		assertEquals((byte) 4, get(m.game, "currentLevel"));
	}

	void play(String... rows) {
		open(rows);
		waitFor("the game", () -> m.game != null && m.display.getCurrent() == m.game);
		g = m.game;
		// Waits out the opening animation so the first key is not lost to it.
		settle();
	}

	/** Starts the turn over with these hands. */
	void deal(String mine, String mobile) {
		// resetGame clears the dealt hands. recountRanks brings the rank counts in line with the
		// new cards. sync lets the repaint run before the next key.
		g.resetGame();
		cards(g, "pickCards").addAll(Arrays.asList(mine.split(" ")));
		cards(g, "player2Cards").addAll(Arrays.asList(mobile.split(" ")));
		g.recountRanks();
		g.repaint();
		sync();
	}

	void settle() {
		// The game counts as idle only with no animation thread running and no pause set.
		waitFor("the animation", () -> get(g, "animationThread") == null && !(Boolean) get(g, "animatePause"));
	}

	/** Waits for the mobile to doubt or to move after the player's claim or pass. */
	void mobile() {
		waitFor("the mobile", () -> (Boolean) get(g, "doubtShown") || (Boolean) get(g, "aiMoveShown"));
		settle();
	}

	/** Ok moves the table to the doubt's loser, the next Ok closes the shown cards. */
	void pastTheDoubt() {
		// Between the two Ok presses the table moves, and it has to finish before the cards can be
		// closed.
		key(FIRE);
		settle();
		key(FIRE);
	}

	void options(int row) {
		// Opens Options, goes down row times and selects. The tests use 0 for the rank chart, 1
		// for show or pass, 2 for doubt and 3 for pause.
		key(RIGHT_SOFT);
		for (int i = 0; i < row; i++)
			key(DOWN);
		key(FIRE);
	}

	/** Moves the cursor onto the card and picks it. */
	void pick(String card) {
		// The card must be in the hand. Its index is the target, and the cursor's position is the
		// window's top plus the place inside it.
		int at = cards(g, "pickCards").indexOf(card);
		while ((Byte) get(g, "topCardIndex") + (Byte) get(g, "selectedCardIndex") < at)
			key(RIGHT);
		while ((Byte) get(g, "topCardIndex") + (Byte) get(g, "selectedCardIndex") > at)
			key(LEFT);
		key(FIRE);
	}

	/** Options > Show, then down to the rank, then Ok. */
	void claim(int rank) {
		options(1);
		// currentRank is a Byte and is unboxed for the comparison with the int rank. DOWN steps
		// through the ranks until it matches.
		while ((Byte) get(g, "currentRank") != rank)
			key(DOWN);
		key(FIRE);
	}
}
