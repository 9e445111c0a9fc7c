/*
 * Robolectric tests of the player's create-ringtone menu item. When the current song's file sits
 * in Helper's main folder, the item moves the controller to state 3 and opens FileCutActivity.
 * Saving a start and end in seconds writes that share of the file's bytes to the public ringtones
 * folder, sets it as the phone's ringtone and raises RINGTONE_COUNT to 1. An OK result then
 * returns the controller to state 2. Without the file, the item shows the favourite-first hint
 * instead.
 */
package com.calnerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;

import com.calnerel.core.Song;
import com.calnerel.entity.CountKeys;
import com.calnerel.service.PlayerController;
import com.minyue.hulusiqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
	}

	@Test
	public void aDownloadedSongsCutPartBecomesThePhonesRingtone() throws Exception {
		// All twelve bundled songs are copied from the test data into the main folder before the
		// player starts, so whichever song is current counts as downloaded.
		for (int i = 1; i <= 12; i++) {
			Files.copy(AppHost.DATA.resolve(String.format("Product/app/HuluSi/mp3/song%02d.mp3", i)),
					new File(Helper.getMainFolder() + String.format("song%02d.mp3", i)).toPath());
		}
		PlayerActivity player = AppHost.startPlayer();
		Song song = AppConfig.getInstance().playlist.get(AppConfig.getInstance().currentIndex);
		AppHost.clickMenu(player, R.string.function_createRingtone);
		Intent request = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals(FileCutActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(3, PlayerController.getInstance().getState());

		FileCutActivity cutter = Robolectric.buildActivity(FileCutActivity.class, request).setup().get();
		((EditText) cutter.findViewById(R.id.et_start)).setText("5");
		((EditText) cutter.findViewById(R.id.et_end)).setText("15");
		cutter.findViewById(R.id.btn_save).performClick();
		assertTrue(cutter.isFinishing());

		byte[] whole = Files.readAllBytes(new File(Helper.getMainFolder() + song.getFileName()).toPath());
		File ringtone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
				song.getTitle() + "_5_15.mp3");
		// The cut is taken in proportion to time: with a hypothetical 100000-byte file and a
		// SONG_MS of 200000, seconds 5 to 15 give bytes 2500 to 7500.
		int from = whole.length * 5000 / AppHost.SONG_MS;
		int to = whole.length * 15000 / AppHost.SONG_MS;
		assertTrue(Arrays.equals(Arrays.copyOfRange(whole, from, to), Files.readAllBytes(ringtone.toPath())));
		// The ringtone setting must point at a media-store content URI rather than at the file
		// path.
		assertTrue(Settings.System.getString(cutter.getContentResolver(), Settings.System.RINGTONE).startsWith("content://media/"));
		assertEquals(1, new Helper(player).loadIntData(CountKeys.RINGTONE_COUNT));

		// Handing the cutter's result back to the player returns the controller to state 2.
		shadowOf(player).receiveResult(request, Activity.RESULT_OK, shadowOf(cutter).getResultIntent());
		assertEquals(2, PlayerController.getInstance().getState());
	}

	@Test
	public void aSongNotYetDownloadedGetsTheFavouriteFirstHint() throws Exception {
		PlayerActivity player = AppHost.startPlayer();
		AppHost.clickMenu(player, R.string.function_createRingtone);
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.text_favoritefirst), shadowOf(hint).getMessage().toString());
	}
}
