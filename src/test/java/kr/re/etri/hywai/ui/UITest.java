/*
 * Drives the app's UIManager bridge for beeps, vibration and the light, checking the effects on
 * Robolectric's media player and vibrator shadows where they can be seen.
 */
package kr.re.etri.hywai.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.re.etri.hywai.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class UITest extends AppTestBase {

	@Test
	public void beepPlaysAndStopsAfterItsTime() throws Exception {
		assertTrue(post("UIManager", "startBeep", "100").getBoolean("success"));
		// Moving the main looper 200 ms on lets anything the 100 ms beep scheduled fall due;
		// stopBeep must still succeed after that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(post("UIManager", "stopBeep", "").getBoolean("success"));
		// a beep started while one plays ends that one
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The listener is set only now, so the first beep's player is not recorded. Index 0 is the
		// player of the first 5000 ms beep below and index 1 is the player of the second.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		assertTrue(post("UIManager", "startBeep", "5000").getBoolean("success"));
		assertTrue(post("UIManager", "startBeep", "5000").getBoolean("success"));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertTrue(players.get(1).isReallyPlaying());
	}

	@Test
	public void vibrateTakesAPatternOrATime() throws Exception {
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(post("UIManager", "startVibrate", "[300,100,300]").getBoolean("success"));
		// A pattern [300,100,300] gets a leading 0 prepended. Android reads a pattern's first
		// entry as the delay before vibrating, so the vibration starts at once.
		assertArrayEquals(new long[] { 0, 300, 100, 300 }, shadowOf(vibrator).getPattern());
		// A single number is taken as a duration rather than a pattern.
		assertTrue(post("UIManager", "startVibrate", "500").getBoolean("success"));
		assertTrue(shadowOf(vibrator).isVibrating());
		assertTrue(post("UIManager", "stopVibrate", "").getBoolean("success"));
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void lightTurnsOnAndOff() throws Exception {
		JSONObject on = post("UIManager", "lightOn", "1000");
		assertTrue(on.toString(), on.getBoolean("success"));
		assertTrue(post("UIManager", "lightOff", "").getBoolean("success"));
	}
}
