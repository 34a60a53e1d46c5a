/*
 * Fills the play-list database, opens the main screen's listening tab and checks that its list,
 * playing mark, seek bar, times and lyrics follow PlayControl's player. The first test plays from
 * a row, seeks, skips, pauses and changes the list. The second starts a song elsewhere first and
 * checks that the tab picks it up when opened.
 */
package com.fenvatra.mimimanga;

import static com.fenvatra.mimimanga.ManyueTest.MUSIC;
import static com.fenvatra.mimimanga.ManyueTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fenvatra.mimimanga.db.PlayerListDBHelper;
import com.fenvatra.mimimanga.lrc.LrcView;
import com.fenvatra.mimimanga.lrc.Mp3Info;
import com.fenvatra.mimimanga.lrc.PlayControl;
import com.fenvatra.mimimanga.testing.AppTest;
import com.fenvatra.mimimanga.testing.RealTabHostShadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The fixed screen size gives the tab's views the same measured size on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class })
public class ListeningTest extends AppTest {

	@Test
	public void listeningShowsThePlayListAndFollowsThePlayer() {
		ManyueTest.resetStatics();
		String lrc = "http://app.comicsound.example/upload/lrc/";
		PlayerListDBHelper db = new PlayerListDBHelper(RuntimeEnvironment.getApplication());
		// The songs are stored before the activity starts, each with its length and lyric URL.
		db.addMp3ToList("5", "悲伤", MUSIC + "5.mp3", "高梨康治", "02:07", 0, lrc + "5.lrc");
		db.addMp3ToList("6", "青鸟", MUSIC + "6.mp3", "高梨康治", "03:45", 0, lrc + "6.lrc");
		// The sources for the three songs played below are set up before the first play.
		ManyueTest.media(MUSIC + "5.mp3", MUSIC + "6.mp3", MUSIC + "2.mp3");
		MiMiActivityMain a = ManyueTest.main();
		click(a.findViewById(R.id.rb_manyue_listening));
		View v = ManyueTest.tab(a);
		final ListView list = (ListView) v.findViewById(R.id.list);
		final LrcView lyrics = (LrcView) v.findViewById(R.id.lrcShowView);
		// Rows load asynchronously; 青鸟 at position 1 shows they keep insertion order.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("青鸟", HomeTest.text(list.getChildAt(1), R.id.name));
		assertEquals("高梨康治", HomeTest.text(list.getChildAt(1), R.id.author));

		// a row plays its song: the row is marked and the song's lyrics come from the server
		click(list.getChildAt(1).findViewById(R.id.rl_listen));
		waitFor(() -> list.getChildAt(1).findViewById(R.id.imgplaying).getVisibility() == View.VISIBLE
				&& drawn(lyrics).size() == 3);
		ManyueTest.assertPlaying(MUSIC + "6.mp3");

		// the seek bar seeks; the times and the lyric line follow the player's updates
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SeekBar seek = (SeekBar) v.findViewById(R.id.seekbar);
		// Progress is in milliseconds, so 7000 reads back as 00:07 once the next update lands.
		seek.setProgress(7000);
		// Setting the progress from code does not run the stop-tracking callback, so the test
		// calls it as a finished drag would.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:07", HomeTest.text(v, R.id.tv_currenttime));
		// Matches the 03:45 stored for 青鸟.
		assertEquals("03:45", HomeTest.text(v, R.id.tv_enttime));
		assertEquals("振翅飞向远方", drawn(lyrics).get(0));

		// next wraps to the first song; play/pause pauses it and plays it on
		click(v.findViewById(R.id.btn_next));
		// Song 6 was last in the two-row list, so next wraps to row 0.
		waitFor(() -> marked(list) == 0);
		ManyueTest.assertPlaying(MUSIC + "5.mp3");
		click(v.findViewById(R.id.btn_play));
		// A paused song shows no mark, so marked returns -1.
		waitFor(() -> marked(list) == -1);
		assertFalse(ManyueTest.player().isPlaying());
		click(v.findViewById(R.id.btn_play));
		waitFor(() -> marked(list) == 0);

		// songs added or newly played elsewhere join the list; a row removes its song
		PlayControl.getInstance(a).addList(ManyueTest.song("1", "We Are"));
		PlayControl.getInstance(a).play_info(ManyueTest.song("2", "宾克斯的美酒"));
		// We Are joins as row 2 and 宾克斯的美酒 as row 3, which is marked because it now plays.
		waitFor(() -> list.getCount() == 4 && marked(list) == 3);
		// Row 0 is 悲伤, song 5; ManyueTest.listed checks that its removal reached the stored list.
		click(list.getChildAt(0).findViewById(R.id.rl_remove));
		waitFor(() -> list.getCount() == 3);
		assertEquals("青鸟", ((Mp3Info) list.getItemAtPosition(0)).getName());
		assertFalse(ManyueTest.listed("5"));
	}

	@Test
	public void listeningOpenedDuringPlayShowsAndPausesThePlayingSong() {
		ManyueTest.resetStatics();
		// Only song 5 is stored, with no lyric URL.
		new PlayerListDBHelper(RuntimeEnvironment.getApplication()).addMp3ToList("5", "悲伤", MUSIC + "5.mp3", "高梨康治", "02:07", 0, "");
		ManyueTest.media("http://app.music-portal.example/upload/music/2.mp3");
		MiMiActivityMain a = ManyueTest.main();
		click(ManyueTest.squareSongs(a).getChildAt(1).findViewById(R.id.rl_listen)); // 试听 宾克斯的美酒

		click(a.findViewById(R.id.rb_manyue_listening));
		View v = ManyueTest.tab(a);
		final ListView list = (ListView) v.findViewById(R.id.list);
		final LrcView lyrics = (LrcView) v.findViewById(R.id.lrcShowView);
		// The playing song is then marked at row 1, after the stored song 5, and its lyrics are
		// drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> marked(list) == 1 && drawn(lyrics).contains("哟嗬嗬"));
		click(v.findViewById(R.id.btn_play));
		waitFor(() -> marked(list) == -1);
		assertFalse(ManyueTest.player().isPlaying());
	}

	/** Index of the song marked as playing, -1 if none. */
	static int marked(ListView list) {
		// Scans adapter items, so rows scrolled out of view count too.
		for (int i = 0; i < list.getCount(); i++)
			if (((Mp3Info) list.getItemAtPosition(i)).isPlay())
				return i;
		return -1;
	}

	/** The lyric lines the view draws, the current one first. */
	static List<String> drawn(LrcView view) {
		final List<String> lines = new ArrayList<String>();
		// A Canvas without a bitmap that records only the four-argument String drawText calls.
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				lines.add(text);
			}
		});
		return lines;
	}
}
