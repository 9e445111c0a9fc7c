/*
 * Unit checks on model helpers. The first-run date stays fixed after the first read, and day and
 * minute differences are counted. filterPlaylist keeps only songs with a local file, and
 * LyricResult turns time tags into rows sorted by time.
 */
package com.calnerel.main;

import static org.junit.Assert.assertEquals;

import com.calnerel.core.Song;
import com.calnerel.entity.LyricResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	@Test
	public void theFirstRunDateIsKeptFromTheFirstCallAndDaysAreCounted() throws Exception {
		Helper helper = new Helper(RuntimeEnvironment.getApplication());
		Date first = helper.readFirstRunDate();
		// The 5 ms pause makes sure that a second read storing a new date would differ from the
		// first.
		Thread.sleep(5);
		assertEquals(first, helper.readFirstRunDate());
		// Three days plus 5 seconds gives 3 days and 4320 minutes, so the extra seconds are
		// dropped.
		Date later = new Date(first.getTime() + 3 * 24 * 3600 * 1000L + 5000);
		assertEquals(3, Helper.getDaysDifference(first, later));
		assertEquals(3 * 24 * 60, Helper.getMinsDifference(first, later));
	}

	@Test
	public void filterPlaylistKeepsOnlyTheDownloadedSongs() throws Exception {
		Song downloaded = new Song("HuluSi", "song01.mp3", "A");
		Song online = new Song("HuluSi", "song02.mp3", "B");
		new File(Helper.getMainFolder() + downloaded.getFileName()).createNewFile();
		assertEquals(Arrays.asList(downloaded), Helper.filterPlaylist(Arrays.asList(downloaded, online)));
	}

	@Test
	public void lyricRowsComeFromEveryTimeTagInTimeOrder() {
		// The ar tag and the line without a time give no rows, and the line with two tags gives
		// two, so there are 3 rows at 5000, 10000 and 30500 ms.
		List<?> rows = new LyricResult("[ar:someone]\n[00:30.50][00:05.00]refrain\n[00:10.00]verse\nno time\n").getRows();
		assertEquals(3, rows.size());
		assertEquals(5000, ((com.calnerel.lyric.LrcRow) rows.get(0)).getTime());
		assertEquals("verse", ((com.calnerel.lyric.LrcRow) rows.get(1)).getContent());
		assertEquals(30500, ((com.calnerel.lyric.LrcRow) rows.get(2)).getTime());
	}
}
