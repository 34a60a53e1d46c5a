/*
 * Checks Global's time and title formatting against fixed expectations, building recent server
 * timestamps from the current clock.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;

import com.fenvatra.mimimanga.util.Global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

	@Test
	public void serverTimeReadsAsHowLongAgo() {
		// Each offset has 20 extra seconds, so the expected counts show the time is rounded down:
		// 5 min 20 s still reads as 5 minutes.
		assertEquals("刚刚", Global.serverToClientTime(ago(20)));
		assertEquals("5分钟前", Global.serverToClientTime(ago(5 * 60 + 20)));
		assertEquals("3小时前", Global.serverToClientTime(ago(3 * 3600 + 20)));
		assertEquals("2015-03-08", Global.serverToClientTime("2015-03-08 11:00:00"));
		assertEquals("昨天", Global.serverToClientTime("昨天"));
	}

	@Test
	public void titlesLoseFullWidthMarks() {
		// Full-width brackets, colon and exclamation mark become ASCII, 『』 are dropped and the
		// outer spaces trimmed.
		assertEquals("[速报]海贼王:新作! 剧场版", Global.stringFilter(" 【速报】海贼王：新作！ 『剧场版』 "));
	}

	private static String ago(int seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date(System.currentTimeMillis() - seconds * 1000L));
	}
}
