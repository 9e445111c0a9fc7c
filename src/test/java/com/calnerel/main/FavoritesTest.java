/*
 * Exercises the favourite heart on the player, song downloads, and which playlist the player picks
 * when the network goes off and back on. Each test calls AppHost before starting the player, then
 * drives the UI by clicks. It checks toasts, dialogs, the favourite list read through a new Song,
 * and files in the main folder. Tests that click the heart first wait until the history file holds
 * text.
 */
package com.calnerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.util.Base64;
import android.widget.TextView;

import com.calnerel.core.Song;
import com.minyue.hulusiqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
	}

	/**
	 * Reads the song at the shared config's current index; it shows the player's position only
	 * after the player has moved there.
	 */
	private static Song current() {
		return AppConfig.getInstance().playlist.get(AppConfig.getInstance().currentIndex);
	}

	@Test
	public void theHeartSavesAndDownloadsTheSongThenRemovesIt() throws Exception {
		PlayerActivity player = AppHost.startPlayer();
		// The heart is pressed only once the history file is non-empty, so the first song has been
		// recorded.
		AppHost.waitFor("the history", () -> !Helper.readFileAsString(Helper.HISTORY_FILE).isEmpty());
		Song song = current();
		player.findViewById(R.id.btnFavorite).performClick();
		assertEquals(player.getString(R.string.text_FavoriteSaved), ShadowToast.getTextOfLatestToast());
		// A new Song is used only to read the stored favourite list, whose first entry must equal
		// the current song.
		assertEquals(song, new Song().getFavoriteList().get(0));
		// Download completion is judged by size: the file must pass 6000 bytes, so an empty or
		// partial file does not count.
		AppHost.waitFor("the download", () -> new File(Helper.getMainFolder() + song.getFileName()).length() > 6000);

		// A second click on the same song reverses the first: the cancel toast shows and the
		// stored list becomes empty.
		player.findViewById(R.id.btnFavorite).performClick();
		assertEquals(player.getString(R.string.text_FavoriteCancelled), ShadowToast.getTextOfLatestToast());
		assertTrue(new Song().getFavoriteList().isEmpty());
	}

	@Test
	public void aSongIsDownloadedWhateverItsUrlEncodesToAndOverABrokenOffPart() throws Exception {
		PlayerActivity player = AppHost.startPlayer();
		// The query suffix is chosen so that the URL's Base64 form contains a '/', which the next
		// line checks; the file must still land under the plain name song01.mp3.
		String url = AppConfig.getInstance().server.getServerURL() + "Product/app/HuluSi/mp3/song01.mp3?v=1?";
		assertTrue(Base64.encodeToString(url.getBytes(), Base64.DEFAULT).contains("/"));
		File song = new File(Helper.getMainFolder() + "song01.mp3");
		// downloadFile is called directly, not through the UI, and the size is read right after it
		// returns.
		player.downloadFile(url, "song01.mp3");
		assertTrue(song.length() > 6000);

		song.delete();
		// The private tempFile field is read by reflection and filled with 100 zero bytes, so the
		// second download starts over a leftover partial file and must still end above 6000 bytes.
		File part = ReflectionHelpers.getField(player, "tempFile");
		Files.write(part.toPath(), new byte[100]);
		player.downloadFile(url, "song01.mp3");
		assertTrue(song.length() > 6000);
	}

	@Test
	public void theSecondFavouriteOffersCloudSyncAndOfflineTheHeartCannotChange() throws Exception {
		PlayerActivity player = AppHost.startPlayer();
		AppHost.waitFor("the history", () -> !Helper.readFileAsString(Helper.HISTORY_FILE).isEmpty());
		player.findViewById(R.id.btnFavorite).performClick();
		// Moving to the next song gives a second, different favourite; waiting for its file name
		// in the history confirms the switch.
		player.findViewById(R.id.btnNext).performClick();
		AppHost.waitFor("the next song's history", () -> Helper.readFileAsString(Helper.HISTORY_FILE).contains(current().getFileName()));
		player.findViewById(R.id.btnFavorite).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.suggest_usecloud), shadowOf(offer).getMessage().toString());

		// With the network off, the heart click is refused by a toast and both favourites stay
		// stored.
		AppHost.network(player, false);
		player.findViewById(R.id.btnFavorite).performClick();
		assertEquals(player.getString(R.string.offlinecannotunfavorite), ShadowToast.getTextOfLatestToast());
		assertEquals(2, new Song().getFavoriteList().size());
	}

	/**
	 * Writes the songs as JSON into the given file. With downloaded true, it first creates an
	 * empty local file for each song; createNewFile leaves an existing file as it is.
	 */
	private static void save(List<Song> songs, String file, boolean downloaded) throws Exception {
		for (Song song : songs) {
			if (downloaded) {
				new File(Helper.getMainFolder() + song.getFileName()).createNewFile();
			}
		}
		Helper.writeStringAsFile(Song.toJson(songs).toString(), file);
	}

	@Test
	public void offlineTheDownloadedFavouritesPlayAndOnlineTheOnlineListAgain() throws Exception {
		List<Song> favorites = new ArrayList<>();
		for (int i = 1; i <= 5; i++) {
			favorites.add(new Song("HuluSi", "fav" + i + ".mp3", "Favourite " + i));
		}
		// Five favourites are marked downloaded: offline, the playlist must be exactly these, with
		// source 1 and the offline status text.
		save(favorites, Helper.FAVORITE_FILE, true);
		PlayerActivity player = AppHost.startPlayer();
		AppHost.network(player, false);
		assertEquals(favorites, AppConfig.getInstance().playlist);
		assertEquals(1, AppConfig.getInstance().playlistSource);
		assertEquals(player.getString(R.string.offlinemode), ((TextView) player.findViewById(R.id.tv_status)).getText().toString());

		AppHost.network(player, true);
		// Back online, the playlist is replaced by a 12-song list and the source returns to 0.
		assertEquals(12, AppConfig.getInstance().playlist.size());
		assertEquals(0, AppConfig.getInstance().playlistSource);
	}

	@Test
	public void offlineWithoutFavouritesTheHistoryPlays() throws Exception {
		List<Song> history = new ArrayList<>();
		history.add(new Song("HuluSi", "song03.mp3", "History"));
		// The history song gets no local file, yet offline the player still takes source 2 and
		// includes it.
		save(history, Helper.HISTORY_FILE, false);
		PlayerActivity player = AppHost.startPlayer();
		AppHost.network(player, false);
		assertEquals(2, AppConfig.getInstance().playlistSource);
		assertTrue(AppConfig.getInstance().playlist.contains(history.get(0)));
	}
}
