/*
 * Checks the lyric helpers: LrcProcess.str2Time parses timestamps into milliseconds, readLRC turns
 * a file into timed lines, and Util.formatTime formats a duration back into a clock string.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ab.util.AbFileUtil;
import com.fenvatra.mimimanga.imgload.FileHelper;
import com.fenvatra.mimimanga.lrc.LrcContent;
import com.fenvatra.mimimanga.lrc.LrcProcess;
import com.fenvatra.mimimanga.lrc.Util;
import com.fenvatra.mimimanga.testing.AppTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LrcTest {

	@Test
	public void str2TimeReadsMinutesSecondsAndHundredths() {
		LrcProcess p = new LrcProcess();
		// Reads 0 min, 3 s and 43 hundredths as 3000 + 430 = 3430 ms.
		assertEquals(3430, p.str2Time("00:03.43"));
		// Without hundredths, 1 min 2 s gives 60000 + 2000 = 62000 ms.
		assertEquals(62000, p.str2Time("01:02"));
		// A bare number is read as minutes: 2 × 60000 = 120000 ms.
		assertEquals(120000, p.str2Time("2"));
	}

	@Test
	public void aCachedLrcFileIsReadLineByLineSkippingLinesWithoutText() {
		Context context = RuntimeEnvironment.getApplication();
		// The test expects readLRC to take the file named after the URL's last segment from the
		// download directory, so the example host is never reached.
		FileHelper.writeFile(AbFileUtil.getFileDownloadDir(context) + "/cached.lrc",
				"[00:00.00]歌名\n\n[00:03.43]第一句\n[00:05.00]\n[01:02.10]第二句\n");
		List<LrcContent> lines = new ArrayList<LrcContent>();
		// The flag is atomic because it may be set from whatever thread runs the callback while
		// the test thread reads it.
		final AtomicBoolean done = new AtomicBoolean();
		new LrcProcess().readLRC(context, "http://nowhere.example/lrc/cached.lrc", lines, () -> done.set(true));
		AppTest.waitFor(done::get);
		// Of the five lines, the blank one and the one with a time but no text are skipped, which
		// leaves the title line and the two lyrics.
		assertEquals(3, lines.size());
		assertEquals("第一句", lines.get(1).getLrcStr());
		assertEquals(3430, lines.get(1).getLrcTime());
		assertEquals("第二句", lines.get(2).getLrcStr());
		// 1:02.10 is 60000 + 2000 + 100 = 62100 ms.
		assertEquals(62100, lines.get(2).getLrcTime());
	}

	@Test
	public void formatTimeShowsMinutesAndSecondsAndHoursPastAnHour() {
		assertEquals("00:00", Util.formatTime(0));
		// Anything under a second rounds down, so 999 ms still shows as zero.
		assertEquals("00:00", Util.formatTime(999));
		assertEquals("00:05", Util.formatTime(5000));
		assertEquals("01:05", Util.formatTime(65000));
		assertEquals("10:00", Util.formatTime(600000));
		// 3725000 ms is 3725 s, which is 1 h 2 min 5 s; the hour field appears only from one hour
		// up.
		assertEquals("01:02:05", Util.formatTime(3725000));
	}
}
