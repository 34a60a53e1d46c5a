/*
 * Tests the music player through PlayControl and the status broadcasts that the player sends. Each
 * test starts from cleared ManyueTest statics, a play-list table holding songs 1 and 2, registered
 * media for three paths and a started service. The control calls go out, the main looper is idled,
 * and the newest status broadcast is read for its state and index, together with the table's row
 * count, the playing media, toasts and the notification. The last test uses PlayerListDBHelper
 * directly.
 */
package com.fenvatra.mimimanga;

import static com.fenvatra.mimimanga.ManyueTest.MUSIC;
import static com.fenvatra.mimimanga.ManyueTest.assertPlaying;
import static com.fenvatra.mimimanga.ManyueTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvatra.mimimanga.db.PlayerListDBHelper;
import com.fenvatra.mimimanga.lrc.Mp3Info;
import com.fenvatra.mimimanga.lrc.PlayControl;
import com.fenvatra.mimimanga.lrc.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The player's rules: its list (kept in PlayerListDBHelper), what plays, and the notification. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	private Application app;
	private PlayerListDBHelper db;
	private PlayControl control;

	@Before
	public void startWithTwoSongs() {
		// The statics are cleared first, so no state left by an earlier test leaks into the player
		// that is built here.
		ManyueTest.resetStatics();
		app = RuntimeEnvironment.getApplication();
		db = new PlayerListDBHelper(app);
		// The rows are added in this order, so song 1 is index 0 and song 2 is index 1 of the play
		// list.
		db.addMp3ToList("1", "We Are", MUSIC + "1.mp3", "田中公平", "03:58", 0, "");
		db.addMp3ToList("2", "宾克斯的美酒", MUSIC + "2.mp3", "田中公平", "02:40", 0, "");
		// Paths 1, 2 and 4 have media registered; song 3 is only ever added to the list, never
		// played.
		ManyueTest.media(MUSIC + "1.mp3", MUSIC + "2.mp3", MUSIC + "4.mp3");
		ManyueTest.service();
		control = PlayControl.getInstance(app);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last status the player sent: its state and the index it plays. */
	private Intent status() {
		// Scans from the newest broadcast backwards so that the latest status wins. It returns
		// null when no status was sent, and assertStatus would then fail with a
		// NullPointerException.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--)
			if (PlayControl.ACTION_UPDATE_STATUS.equals(sent.get(i).getAction()))
				return sent.get(i);
		return null;
	}

	private void assertStatus(Util.PLAY_STATUS state, int index) {
		// Idles first so that broadcasts still queued on the main looper are sent before the last
		// one is read.
		idle();
		assertEquals(state, status().getSerializableExtra("status"));
		assertEquals(index, status().getIntExtra("index", -1));
	}

	private int listed() {
		List<Mp3Info> infos = new ArrayList<Mp3Info>();
		// The helper fills the list passed to it, so its size equals the table's row count.
		db.queryMp3List(infos);
		return infos.size();
	}

	@Test
	public void addsAndPlaysAKnownSongInPlaceAndANewOneAtTheEnd() {
		// A new id is appended, so the list grows from 2 to 3 rows.
		control.addList(song("3", "Overtaken"));
		idle();
		assertEquals("添加到播放列表", ShadowToast.getTextOfLatestToast());
		assertEquals(3, listed());
		// A song already in the list plays at its existing index, 1, and adds no row.
		control.play_info(song("2", "宾克斯的美酒"));
		assertStatus(Util.PLAY_STATUS.PLAY_PLAYING, 1);
		assertPlaying(MUSIC + "2.mp3");
		assertEquals(3, listed());
		control.play_info(song("2", "宾克斯的美酒")); // the playing song again: pauses it
		assertStatus(Util.PLAY_STATUS.PLAY_PAUSE, 1);
		// A song not in the list is appended at the end, index 3, and then played.
		control.play_info(song("4", "风之歌"));
		assertStatus(Util.PLAY_STATUS.PLAY_PLAYING, 3);
		assertPlaying(MUSIC + "4.mp3");
		assertEquals(4, listed());
	}

	@Test
	public void nextAndPreviousWrapAround() {
		control.play_index(1);
		assertStatus(Util.PLAY_STATUS.PLAY_PLAYING, 1);
		// From index 1 of a two-song list, next wraps to index 0.
		control.next();
		assertStatus(Util.PLAY_STATUS.PLAY_PLAYING, 0);
		assertPlaying(MUSIC + "1.mp3");
		// From index 0, pre wraps back to the last index, 1.
		control.pre();
		assertStatus(Util.PLAY_STATUS.PLAY_PLAYING, 1);
		assertPlaying(MUSIC + "2.mp3");
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void inOrderTheLastSongEndsThePlayAndTheFirstPlaysAgain() throws Exception {
		// The mode enum is loaded by name and sent as the mode broadcast's extra, the same as
		// PlayControl.setMode would send.
		Class modes = Class.forName("com.fenvatra.mimimanga.lrc.PlayControl$PlayMode"); // what PlayControl.setMode sends
		app.sendBroadcast(new Intent(PlayControl.ACTION_MODE).putExtra("mode", Enum.valueOf(modes, "STATUS_ORDER_CYCLE")));
		control.play_index(1);
		idle();
		// Four minutes is longer than the listed 02:40 of song 2, the last in order, so playback
		// ends and the player stops at index 0 instead of playing on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4)); // to the song's end
		assertStatus(Util.PLAY_STATUS.PLAY_STOP, 0);
		control.play_index(0);
		assertStatus(Util.PLAY_STATUS.PLAY_PLAYING, 0);
		assertPlaying(MUSIC + "1.mp3");
	}

	@Test
	public void removingThePlayingSongStopsIt() {
		control.play_index(0);
		idle();
		// Removing the index that is playing stops the player; song 2 then shifts down to index 0.
		control.remove_index(0);
		assertStatus(Util.PLAY_STATUS.PLAY_STOP, 0);
		assertFalse(ManyueTest.player().isPlaying());
		control.next(); // the one song left
		assertStatus(Util.PLAY_STATUS.PLAY_PLAYING, 0);
		assertPlaying(MUSIC + "2.mp3");
		// Removing the last remaining song leaves the list empty, so next can only report that
		// with a toast.
		control.remove_index(0);
		control.next();
		idle();
		assertEquals("播放列表为空!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removingAnEarlierSongKeepsPlayingTheSameOne() {
		// The list becomes songs 1, 2 and 4, and song 2 at index 1 is played.
		control.addList(song("4", "风之歌"));
		control.play_index(1);
		idle();
		// After song 1 is removed, song 2 sits at index 0. Next then plays index 1, song 4, which
		// shows that the playing index moved down with the removal.
		control.remove_index(0);
		control.next();
		assertStatus(Util.PLAY_STATUS.PLAY_PLAYING, 1);
		assertPlaying(MUSIC + "4.mp3");
	}

	@Test
	public void theNotificationShowsTheSongAndPausesAndResumesIt() {
		control.play_index(1);
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		FrameLayout parent = new FrameLayout(app);
		// The notification's RemoteViews are inflated into a throwaway parent so that the song
		// name can be read from a real view.
		TextView name = (TextView) shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, parent).findViewById(R.id.name);
		assertEquals("宾克斯的美酒", name.getText().toString());
		// The first notification-play broadcast pauses playback and removes the notification; a
		// second one resumes playback with a replay status and posts the notification again.
		app.sendBroadcast(new Intent(PlayControl.ACTION_NOTIPLAY));
		assertStatus(Util.PLAY_STATUS.PLAY_PAUSE, 1);
		assertEquals(0, shadowOf(nm).size());
		app.sendBroadcast(new Intent(PlayControl.ACTION_NOTIPLAY));
		assertStatus(Util.PLAY_STATUS.RLAY_REPLAY, 1);
		assertTrue(ManyueTest.player().isPlaying());
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void thePlayListTableKeepsSongsByYid() {
		List<Mp3Info> infos = new ArrayList<Mp3Info>();
		db.queryMp3List(infos);
		assertEquals("宾克斯的美酒", infos.get(1).getName());
		assertEquals("田中公平", infos.get(1).getSinger());
		assertEquals(MUSIC + "2.mp3", infos.get(1).getPath());
		assertEquals("02:40", infos.get(1).getTime());
		// Adding yid 2 a second time makes a second row, so deleting by yid removes and counts
		// both rows.
		db.addMp3ToList("2", "宾克斯的美酒", MUSIC + "2.mp3", "田中公平", "02:40", 0, "");
		assertEquals(2, db.deleteMp3FroList("2")); // every row of the yid
		assertFalse(db.isExsit("2"));
		assertTrue(db.isExsit("1"));
		// Only song 1's row is left, so clearing reports one deleted row.
		assertEquals(1, db.clearMp3List());
		assertEquals(0, listed());
	}
}
