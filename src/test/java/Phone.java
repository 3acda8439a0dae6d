import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts MainClass in MicroEmulator's headless emulator with a fresh memory record store, and
 * drives it with the default device's key codes.
 */
public abstract class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;
	MainClass m;

	@Before
	public void start() throws Exception {
		// The scores are static: a new VM would start them at 0.
		CardGameCanvas.scoreP1 = 0;
		CardGameCanvas.scoreP2 = 0;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainClass"});
		m = (MainClass) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the MIDlet again with the same record store, as a second start of the phone's app. */
	void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		m = (MainClass) MIDletBridge.getCurrentMIDlet();
	}

	void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				Assert.fail("timed out waiting for " + what);
			sleep(20);
		}
		sync();
	}

	/**
	 * Waits until the display's event queue has run everything queued so far, and what those
	 * events queued in turn (a key's setCurrent).
	 */
	void sync() {
		for (int round = 0; round < 2; round++) {
			CountDownLatch done = new CountDownLatch(1);
			m.display.callSerially(done::countDown);
			try {
				done.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	void key(int... codes) {
		for (int code : codes) {
			MIDletBridge.getMIDletAccess(m).getDisplayAccess().keyPressed(code);
			sync();
		}
	}

	void menu() {
		waitFor("the menu", () -> m.menu != null && m.display.getCurrent() == m.menu);
	}

	/** Waits until the display shows this screen; setCurrent takes effect on the event thread. */
	void shown(Object screen) {
		waitFor(String.valueOf(screen), () -> m.display.getCurrent() == screen);
	}

	/** From the menu, moves down to each named row in turn and selects it. */
	void open(String... rows) {
		for (String row : rows) {
			menu();
			while (!m.menu.items[m.menu.getSelectedIndex()].title.equals(row))
				key(DOWN);
			key(FIRE);
		}
	}

	String[] rows() {
		String[] titles = new String[m.menu.getItemCount()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = m.menu.items[i].title;
		return titles;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static Vector cards(Object game, String list) {
		return (Vector) get(game, list);
	}

	/** A Random whose nextInt() gives these values in turn, then the last one again and again. */
	static Random script(final int... values) {
		return new Random() {
			int next;

			public int nextInt() {
				return values[Math.min(next++, values.length - 1)];
			}
		};
	}
}
