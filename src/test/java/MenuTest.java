/*
 * Drives the menus, the text pages and the settings by key presses from the first start of the
 * MIDlet. On the first start, records 1 to 5 hold the level "1", the high score "0", sound "0",
 * vibration "0" and a single 0 byte for no saved game. The tests read and write these records
 * through MainClass. Choosing Off for sound writes "1" to its record.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of the menus and the text pages, driven by keys from the first start. */
public class MenuTest extends Phone {

	@Test
	public void startShowsSplashThenMenuAndWritesDefaults() {
		// The splash has to stay up for more than 2.5 seconds before the menu appears.
		long t0 = System.currentTimeMillis();
		waitFor("the splash", () -> m.display.getCurrent() instanceof SplashScreen);
		menu();
		assertTrue(System.currentTimeMillis() - t0 > 2500);
		assertEquals("Menu", m.menu.title);
		assertArrayEquals(new String[] {"New Game", "Levels", "Info", "Settings"}, rows());
		assertEquals("1", m.readString(1));
		assertEquals("0", m.readString(2));
		assertEquals("0", m.readString(3));
		assertEquals("0", m.readString(4));
		assertArrayEquals(new byte[] {0}, m.readRecord(5));
	}

	@Test
	public void menuMovesWrapsAndExits() {
		menu();
		// UP on the first row wraps to the last of the four rows, and DOWN wraps back to the
		// first.
		key(UP);
		assertEquals(3, m.menu.getSelectedIndex());
		key(DOWN);
		assertEquals(0, m.menu.getSelectedIndex());
		key(DOWN, DOWN);
		assertEquals(2, m.menu.getSelectedIndex());
		CardGameCanvas.scoreP1 = 5000;
		// Back on the top menu leaves the MIDlet, and the static score is kept on the way out.
		key(RIGHT_SOFT);
		assertNotSame(m, MIDletBridge.getCurrentMIDlet());
		assertEquals("destroyApp kept the score", "5000", m.readString(2));
	}

	@Test
	public void newGameLoadsThenDeals26Each() {
		open("New Game");
		// Right after selection, the loading screen comes before the game.
		assertSame(m.loadingScreen, m.display.getCurrent());
		waitFor("the game", () -> m.game != null && m.display.getCurrent() == m.game);
		assertEquals(26, cards(m.game, "pickCards").size());
		assertEquals(26, cards(m.game, "player2Cards").size());
	}

	@Test
	public void levelStartsThatLevelWithFourMoreCardsEachPerLevel() {
		open("Levels");
		assertArrayEquals(new String[] {"Level1", "Level2", "Level3", "Level4", "Level5"}, rows());
		open("Level3");
		waitFor("the game", () -> m.display.getCurrent() == m.game);
		// Level 3 deals 26 + 2 * 4 = 34 to each side.
		assertEquals(34, cards(m.game, "pickCards").size());
		assertEquals(34, cards(m.game, "player2Cards").size());
		assertEquals((byte) 3, get(m.game, "currentLevel"));
		assertEquals(3, m.maxLevel);
	}

	@Test
	public void highScoreShowsTheHigherOfCurrentAndStored() {
		menu();
		m.writeString("7000", 2, false);
		CardGameCanvas.scoreP1 = 5000;
		// The stored 7000 is above the current 5000, so 7000 is shown. Later the current 9000
		// beats the stored 7000.
		open("Info", "High Score");
		shown(m.infoScreen);
		assertEquals("High Score", m.infoScreen.title);
		assertTrue(text().contains("7000"));
		key(RIGHT_SOFT);
		CardGameCanvas.scoreP1 = 9000;
		// Back from the page returns to the Info menu, where High Score is still a row.
		open("High Score");
		assertTrue(text().contains("9000"));
	}

	@Test
	public void infoPagesOpenScrollAndGoBack() {
		open("Info", "Help", "How To Play");
		assertEquals("How To Play", m.infoScreen.title);
		key(RIGHT_SOFT);
		menu();
		open("Rules");
		shown(m.infoScreen);
		assertEquals("Rules", m.infoScreen.title);
		// The Rules page is longer than one screen, so it can scroll. Each DOWN or UP moves the
		// first shown line by one.
		assertTrue("long page", m.infoScreen.visibleEnd < m.infoScreen.lineCount);
		key(DOWN, DOWN);
		assertEquals(2, m.infoScreen.firstLine);
		key(UP);
		assertEquals(1, m.infoScreen.firstLine);
		key(RIGHT_SOFT);
		open("Scoring Criteria");
		assertEquals("Scoring Criteria", m.infoScreen.title);
		key(RIGHT_SOFT);
		menu();
		// Back from the Help menu leads up to Info, where About Us and Disclaimer are rows.
		key(RIGHT_SOFT);
		open("About Us");
		assertEquals("About Us", m.infoScreen.title);
		key(RIGHT_SOFT);
		open("Disclaimer");
		assertEquals("Disclaimer", m.infoScreen.title);
		assertTrue(text().startsWith("By running this application"));
	}

	@Test
	public void settingsAreStoredAndPreselected() {
		open("Settings", "Sound");
		assertEquals("Sound", m.menu.title);
		// On the first start, On is preselected. After Off is chosen, the stored value preselects
		// row 1.
		assertEquals(0, m.menu.getSelectedIndex());
		open("Off");
		assertEquals("Settings", m.menu.title);
		assertEquals("1", m.readString(3));
		open("Sound");
		assertEquals(1, m.menu.getSelectedIndex());
		// UP moves to On, and FIRE stores "0" again.
		key(UP, FIRE);
		assertEquals("0", m.readString(3));
		open("Vibration", "Off");
		assertEquals("1", m.readString(4));
		// Writing vibration's record leaves sound's record unchanged.
		assertEquals("0", m.readString(3));
		open("Sound", "Off");
		key(RIGHT_SOFT);
		// The stored Off does not change soundEnabled until a new game starts.
		assertTrue(m.soundEnabled);
		open("New Game");
		waitFor("the game", () -> m.display.getCurrent() == m.game);
		assertFalse("Sound Off silences the next game", m.soundEnabled);
	}

	@Test
	public void backLeadsUpOneMenu() {
		open("Levels");
		key(RIGHT_SOFT);
		assertEquals("Menu", m.menu.title);
		open("Info");
		key(RIGHT_SOFT);
		assertEquals("Menu", m.menu.title);
		open("Settings", "Vibration");
		key(RIGHT_SOFT);
		assertEquals("Settings", m.menu.title);
		key(RIGHT_SOFT);
		assertEquals("Menu", m.menu.title);
		open("Info", "Help");
		assertEquals("Help", m.menu.title);
		key(RIGHT_SOFT);
		assertEquals("Info", m.menu.title);
	}

	@Test
	public void menuListGrowsAndKeepsTheSelectionShownAndValid() {
		menu();
		// The four rows plus 17 more make 21. Selecting the last one must scroll it into view.
		for (int i = 0; i < 17; i++)
			m.menu.addItem("Item" + i, null);
		assertEquals(21, m.menu.getItemCount());
		m.menu.setSelectedIndex(20, true);
		assertTrue("the selected last item is drawn", drawsSelection());
		m.menu.removeItem(20);
		// Removing the selected last row moves the selection to the new last row, 19.
		assertEquals(19, m.menu.getSelectedIndex());
	}

	/** Paints the menu and looks for the selected row's black between the title and the soft keys. */
	boolean drawsSelection() {
		Image screen = Image.createImage(176, 220);
		m.menu.paint(screen.getGraphics());
		int[] list = new int[176 * 150];
		// Reads 150 rows of the 176-wide screen, starting at the list's top. 0xFF000000 is opaque
		// black.
		screen.getRGB(list, 0, 176, 0, m.menu.listTop, 176, 150);
		for (int pixel : list)
			if (pixel == 0xFF000000)
				return true;
		return false;
	}

	String text() {
		// Joins the page's lines with no separator, then trims, so only the start and the content
		// can be matched.
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < m.infoScreen.lineCount; i++)
			all.append(m.infoScreen.lines[i]);
		return all.toString().trim();
	}
}
