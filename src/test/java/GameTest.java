/*
 * Drives the game from one JUnit class. startGame launches it through main and finds the running
 * component. Tests a_ to g_ run in name order, and each picks up the state the previous one left.
 * The helpers send key events to the component, poll conditions with timeouts, sample pixels and
 * read Minim's private fields by reflection. The statics s and pressed carry the game and the time
 * of the space tap across tests.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ddf.minim.AudioSample;

/** Plays the game as its own main() starts it: one window under Xvfb, keys as a player presses them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * Set only by startGame, and read by every test through a_ to g_ and by h_.
	 */
	static The_College_Party_Experience s;
	/**
	 * Set in c_ just before the space tap, so d_ can check that at least 3000 ms passed before
	 * start became 2.
	 */
	static long pressed;

	@BeforeClass
	public static void startGame() throws Exception {
		The_College_Party_Experience.main(new String[0]);
		// Polls until the component is found and has drawn at least 5 frames, so its size and
		// sounds exist before a_ runs; there is no timeout.
		while (s == null || s.frameCount < 5) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				for (Component c : ((JFrame) f).getContentPane().getComponents())
					if (c instanceof The_College_Party_Experience)
						s = (The_College_Party_Experience) c;
		}
	}

	static void key(int id, char c) {
		// Space gets key code VK_SPACE, and any other char is sent with VK_A, keeping c as the key
		// char.
		s.dispatchEvent(new KeyEvent(s, id, System.currentTimeMillis(), 0, c == ' ' ? KeyEvent.VK_SPACE : KeyEvent.VK_A, c));
	}

	static void tap(char c, int ms) throws Exception {
		key(KeyEvent.KEY_PRESSED, c);
		// The sleep sets how long the key stays down: 100 ms in b_ and c_, 500 ms in f_.
		Thread.sleep(ms);
		key(KeyEvent.KEY_RELEASED, c);
	}

	static void waitFor(java.util.function.BooleanSupplier done, int ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Checks about once a millisecond until done or the deadline; the assert rechecks, so a
		// condition reached at the deadline still passes.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(1);
		assertTrue(done.getAsBoolean());
	}

	/** Whether tic is heard within 300 ms: on the null device each pass of it ends within the frame. */
	static boolean ticPlays() throws Exception {
		// 100 checks 3 ms apart cover about 300 ms, because the sleep in the update clause follows
		// each miss.
		for (int i = 0; i < 100; i++, Thread.sleep(3))
			if (s.tic.isPlaying())
				return true;
		return false;
	}

	static int rgb(int x, int y) {
		// Drops the alpha byte so pixels compare as plain 0xRRGGBB values.
		return s.get(x, y) & 0xffffff;
	}

	/** A private field of Minim's, where it keeps whether a sound was paused or triggered. */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int triggers(AudioSample a) throws Exception {
		// Tests read this count before and after an action; a rise of one means one more trigger.
		return (int) field(field(a, "sample"), "markAt");
	}

	@Test
	public void a_startShowsIntroAndPlaysMusic() throws Exception {
		assertEquals(520, s.width);
		assertEquals(395, s.height);
		assertNotNull(s.hub);
		assertEquals(0, s.start);
		assertTrue(s.music.position() > 0);
		// 519,394 is the bottom-right pixel of the 520 by 395 frame.
		waitFor(() -> rgb(519, 394) == 0x283c8c, 1000);
	}

	@Test
	public void b_otherKeyLeavesIntroInPlace() throws Exception {
		tap('a', 100);
		Thread.sleep(500);
		assertEquals(0, s.start);
		assertFalse((boolean) field(s.music, "isPaused"));
	}

	@Test
	public void c_spaceShowsPrologAndPausesMusic() throws Exception {
		pressed = System.currentTimeMillis();
		tap(' ', 100);
		waitFor(() -> s.prolog_exit == 10, 2000);
		assertTrue((boolean) field(s.music, "isPaused"));
		waitFor(() -> rgb(519, 394) == 0x8c283c, 1000);
	}

	@Test
	public void d_partyShowsAbout3sLater() throws Exception {
		waitFor(() -> s.start == 2, 6000);
		assertTrue(System.currentTimeMillis() - pressed >= 3000);
		Thread.sleep(500);
		// The third argument is the float tolerance, so y must be exactly 0.
		assertEquals(0, s.y, 0);
		waitFor(() -> rgb(100, 390) == 0x5a4632, 1000);
		waitFor(() -> rgb(300, 200) == 0xe52d2d, 1000);
	}

	@Test
	public void e_clockFollowsTimeAndTicks() throws Exception {
		assertTrue(ticPlays());
		float step = s.ancien;
		Thread.sleep(1500);
		assertTrue(s.ancien > step);
	}

	@Test
	public void f_tapWritesOnce() throws Exception {
		int stylo = triggers(s.stylo);
		tap(' ', 500);
		long last = 0;
		for (int frame = 1; frame <= 16; frame++) {
			int shown = frame;
			waitFor(() -> s.animation1.alpha == shown, 1000);
			long now = System.currentTimeMillis();
			assertTrue(frame == 1 || now - last >= 50); // 5 + (int) (2 + ~500 / 10) ms a frame
			last = now;
		}
		assertEquals(0, s.anim);
		assertEquals(stylo + 1, triggers(s.stylo));
	}

	@Test
	public void g_holdRaisesToClockAndWritesNothing() throws Exception {
		int tac = triggers(s.tac);
		key(KeyEvent.KEY_PRESSED, ' ');
		Thread.sleep(900);
		assertEquals(0, s.y, 0);
		// The key stays down from the press above until the release below, over 900 ms plus up to
		// 5 s plus 2.5 s.
		waitFor(() -> s.y > 795, 5000);
		Thread.sleep(2500);
		assertTrue(s.y < 810);
		assertTrue(triggers(s.tac) > tac);
		assertFalse(ticPlays());
		key(KeyEvent.KEY_RELEASED, ' ');
		waitFor(() -> s.y == 0, 5000);
		assertEquals(0, s.anim);
	}

	@Test
	public void h_secondHandStepsAtZeroAndOneSecond() {
		The_College_Party_Experience c = new The_College_Party_Experience();
		// Gives this fresh instance a 10 by 10 surface and 1 by 1 images, so horloge can draw
		// without a window.
		c.g = s.createGraphics(10, 10);
		c.g.beginDraw();
		c.aig_h = c.aig_g = c.aig_p = c.createImage(1, 1, processing.core.PConstants.RGB);
		c.horloge(0, 0, 0);
		// With 0 then 1 as the first argument, ancien goes from 15 to 16.
		assertEquals(15, c.ancien, 0);
		c.horloge(1, 0, 0);
		assertEquals(16, c.ancien, 0);
	}
}
