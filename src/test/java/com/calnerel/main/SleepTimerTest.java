/*
 * Robolectric tests of TimerStopActivity, opened from the player's menu, and of the sleep timer it
 * sets in the player. A preset or typed number of minutes comes back in the result intent. After
 * that many minutes of main-looper time, the controller leaves state 2 for state 3.
 */
package com.calnerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calnerel.service.PlayerController;
import com.minyue.hulusiqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
	private PlayerActivity player;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.newProcess(15 * 60 * 1000);
		player = AppHost.startPlayer();
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Clicks the timer menu item and returns the started intent after checking that it targets
	 * TimerStopActivity; each call opens the screen again.
	 */
	private Intent timerScreen() {
		AppHost.clickMenu(player, R.string.function_timerStop);
		Intent intent = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals(TimerStopActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void theSleepTimerStopsPlaybackAfterTenMinutes() throws Exception {
		TimerStopActivity timer = Robolectric.buildActivity(TimerStopActivity.class, timerScreen()).setup().get();
		timer.findViewById(R.id.tv_timer_10).performClick();
		assertTrue(timer.isFinishing());
		// The second timerScreen() call only supplies a request intent that the player recorded as
		// started for a result.
		shadowOf(player).receiveResult(timerScreen(), Activity.RESULT_OK, shadowOf(timer).getResultIntent());
		// 9 minutes, 540000 ms, keeps state 2; the next 60500 ms bring the total to 600500 ms,
		// just past 10 minutes, when state 3 is expected.
		idle(9 * 60 * 1000);
		assertEquals(2, PlayerController.getInstance().getState());
		idle(60 * 1000 + 500);
		assertEquals(3, PlayerController.getInstance().getState());
	}

	@Test
	public void typedMinutesAreTakenAndANonNumberToasts() {
		TimerStopActivity timer = Robolectric.buildActivity(TimerStopActivity.class, timerScreen()).setup().get();
		EditText custom = timer.findViewById(R.id.tv_custom);
		custom.setText("abc");
		// A back press reads the custom field: "abc" is rejected with the invalid_no toast, while
		// "25" comes back as the int extra "time".
		timer.onBackPressed();
		assertEquals(timer.getString(R.string.invalid_no), ShadowToast.getTextOfLatestToast());
		custom.setText("25");
		timer.onBackPressed();
		assertEquals(25, shadowOf(timer).getResultIntent().getIntExtra("time", 0));
	}

}
