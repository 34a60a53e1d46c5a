/*
 * Tests the music tab opened by rb_manyue and the screens it leads to: the mine sub-tab's banner
 * and my-music screen, the square sub-tab's albums and songs, the local list fed by a test
 * MediaStore provider, random picks, album detail and the paged dongman list. Most tests start
 * from main, which also builds the PlayerService the main screen starts and keeps it in the static
 * service, so player() can reach its MediaPlayer. Tests that build a screen without the main
 * screen call service() first. Each URL to be played must be given to media before its listen
 * click, and resetStatics clears the player singletons before every test.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.util.AbFileUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.fenvatra.mimimanga.db.PlayerListDBHelper;
import com.fenvatra.mimimanga.lrc.Mp3Info;
import com.fenvatra.mimimanga.lrc.PlayControl;
import com.fenvatra.mimimanga.lrc.PlayerNotification;
import com.fenvatra.mimimanga.lrc.PlayerService;
import com.fenvatra.mimimanga.testing.AppTest;
import com.fenvatra.mimimanga.testing.RealTabHostShadows;

import java.io.File;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class })
public class ManyueTest extends AppTest {
	// Base path for the songs that song builds from a yid.
	static final String MUSIC = "http://app.comicsound.example/upload/music/";
	// Set by main or service(); player() and assertPlaying read it, so one of those must run
	// first.
	static PlayerService service;

	/** PlayControl and PlayerNotification keep the first caller's context in statics: each test starts afresh. */
	@Before
	public void resetPlayer() {
		resetStatics();
	}

	static void resetStatics() {
		// Fields are found by name through reflection, so renaming control or pNotification makes
		// this fail at run time, not at compile time.
		ReflectionHelpers.setStaticField(PlayControl.class, "control", null);
		ReflectionHelpers.setStaticField(PlayerNotification.class, "pNotification", null);
	}

	/** The main screen on its 漫乐 tab, with the player service it starts. */
	static MiMiActivityMain main() {
		MiMiActivityMain a = Robolectric.buildActivity(MiMiActivityMain.class).setup().get();
		// Built from the very intent the main screen started, so tests reach the same service the
		// app uses.
		service = Robolectric.buildService(PlayerService.class, shadowOf(a).getNextStartedService()).create().get();
		// click idles the main looper, so the tab switch has fully run when main returns.
		click(a.findViewById(R.id.rb_manyue));
		return a;
	}

	static PlayerService service() {
		// Creates the service without an intent, for screens built without the main screen.
		return service = Robolectric.buildService(PlayerService.class).create().get();
	}

	/** 广场's song rows once they have come (the tab loads a second after it opens). */
	static LinearLayout squareSongs(MiMiActivityMain a) {
		click(a.findViewById(R.id.rb_manyue_square));
		// The square sub-tab starts its load a second after opening, so the clock is moved on
		// before waiting for the four song rows.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		final LinearLayout songs = (LinearLayout) tab(a).findViewById(R.id.ll_song);
		waitFor(() -> songs.getChildCount() == 4);
		return songs;
	}

	/** The view of the 漫乐 tab's current sub-tab. */
	static View tab(MiMiActivityMain a) {
		Fragment manyue = a.getSupportFragmentManager().findFragmentById(R.id.realcontent);
		// The tab's fragment sits in realcontent and its sub-tabs sit in mycontent of its child
		// fragment manager, so this returns whichever sub-tab is showing now.
		return manyue.getChildFragmentManager().findFragmentById(R.id.mycontent).getView();
	}

	static void click(View v) {
		// Idling runs the work the click posted, such as fragment transactions, before the caller
		// looks at any views.
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the device play these URLs (Robolectric's MediaPlayer needs each one's info). */
	static void media(String... urls) {
		// Each source gets a 225000 ms duration and no preparation delay. Robolectric's
		// MediaPlayer raises an error for a data source it has no info for.
		for (String url : urls)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(225000, 0));
	}

	// The path is MUSIC followed by yid and ".mp3", e.g. yid "2" gives MUSIC + "2.mp3", and the
	// lyrics are empty.
	static Mp3Info song(String yid, String name) {
		Mp3Info info = new Mp3Info();
		info.setYid(yid);
		info.setName(name);
		info.setSinger("歌手");
		info.setPath(MUSIC + yid + ".mp3");
		info.setLyrics1("");
		return info;
	}

	/** The screen the activity started last, checked to be of this class. */
	static Intent opened(android.app.Activity a, Class<?> screen) {
		// Takes the next started intent off the queue, so each call sees a later one.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	static MediaPlayer player() {
		// Reads the service's private mediaPlayer field by reflection.
		return ReflectionHelpers.getField(service, "mediaPlayer");
	}

	static void assertPlaying(String url) {
		// Compares DataSource values, so a URL and a file path both work.
		assertEquals(DataSource.toDataSource(url), shadowOf(player()).getDataSource());
		assertTrue(player().isPlaying());
	}

	static boolean listed(String yid) {
		// Asks the play-list database, by yid, whether the song is stored.
		return new PlayerListDBHelper(RuntimeEnvironment.getApplication()).isExsit(yid);
	}

	/** 加入列表 adds the song through the player; a second time only says it is there. */
	static void addsOnce(View row, String yid) {
		// The first tap must store the yid; the second must not store it again but only show the
		// toast.
		click(row.findViewById(R.id.rl_add));
		assertTrue(listed(yid));
		click(row.findViewById(R.id.rl_add));
		assertEquals("已加入播放列表", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mineShowsTheWallpaperBannerAndOpensMyMusic() {
		MiMiActivityMain a = main();
		final View v = tab(a);
		waitFor(() -> v.findViewById(R.id.mimi_ad).getVisibility() == View.VISIBLE);
		ViewGroup slides = (ViewGroup) v.findViewById(R.id.mAbSlidingPlayView);
		// Once mimi_ad shows, the sliding banner's pager must hold two slides.
		assertEquals(2, ((ViewPager) slides.getChildAt(0)).getAdapter().getCount());
		click(v.findViewById(R.id.rl_dongman));
		// MiMiActivityMineMusic opens on MiMiMyDownloadFragment, and rb_listened swaps in
		// MiMiMyListenedFragment.
		MiMiActivityMineMusic music = Robolectric.buildActivity(MiMiActivityMineMusic.class,
				opened(a, MiMiActivityMineMusic.class)).setup().get();
		assertEquals("我的漫乐", ((TextView) music.findViewById(R.id.title)).getText().toString());
		assertTrue(music.getSupportFragmentManager().findFragmentById(R.id.realcontent) instanceof MiMiMyDownloadFragment);
		click(music.findViewById(R.id.rb_listened));
		assertTrue(music.getSupportFragmentManager().findFragmentById(R.id.realcontent) instanceof MiMiMyListenedFragment);
	}

	@Test
	public void aSquareSongDownloadsAndMyDownloadsListsIt() throws Exception {
		MiMiActivityMain a = main();
		LinearLayout songs = squareSongs(a);
		// Downloads need mounted external storage. The first try runs offline and must only show
		// the toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device has a card
		offline(() -> {
			click(songs.getChildAt(1).findViewById(R.id.rl_down));
			waitFor(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		});
		click(songs.getChildAt(1).findViewById(R.id.rl_down));
		// The expected size is the length of the string "ID3/upload/music/2.mp3", 22. Waiting for
		// that exact length tells a finished file from a partial one.
		final File saved = new File(AbFileUtil.getFileDownloadDir(a), "宾克斯的美酒.mp3");
		waitFor(() -> saved.length() == "ID3/upload/music/2.mp3".length());

		click(a.findViewById(R.id.rb_manyue_mine));
		click(tab(a).findViewById(R.id.rl_dongman));
		MiMiActivityMineMusic music = Robolectric.buildActivity(MiMiActivityMineMusic.class,
				opened(a, MiMiActivityMineMusic.class)).setup().get();
		final ListView list = (ListView) music.findViewById(R.id.mlist);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("宾克斯的美酒", HomeTest.text(list.getChildAt(0), R.id.name));
		// A finished download shows full progress, 100.
		assertEquals(100, ((ProgressBar) list.getChildAt(0).findViewById(R.id.progress)).getProgress());
	}

	/** The device's music: MediaStore rows, as a test provider for the "media" authority gives them. */
	public static class Songs extends ContentProvider {
		/**
		 * Set by a test before the provider is created; query returns this same cursor object for
		 * every query, whatever the uri, projection, selection or order.
		 */
		static MatrixCursor rows;

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void localListsMusicOf800KBAndMoreAndPlaysIt() {
		// Four rows test the list's filter. 5000000 bytes and 819200 bytes (800 × 1024) are music
		// of at least 800 KB. 819199 is one byte short, and the 9000000-byte row has IS_MUSIC 0.
		// Only the first two may show, in that order.
		Songs.rows = new MatrixCursor(new String[] { Media._ID, Media.ARTIST, Media.DURATION, Media.SIZE,
				Media.IS_MUSIC, Media.TITLE, Media.DATA, Media.ALBUM });
		Songs.rows.addRow(new Object[] { 1, "歌手甲", 200000, 5000000, 1, "大歌", "/sdcard/Music/big.mp3", "专辑乙" });
		Songs.rows.addRow(new Object[] { 2, "<unknown>", 65000, 819200, 1, "正好", "/sdcard/Music/edge.mp3", "未指定" });
		Songs.rows.addRow(new Object[] { 3, "歌手甲", 1000, 819199, 1, "小", "/sdcard/Music/small.mp3", "专辑乙" });
		Songs.rows.addRow(new Object[] { 4, "歌手甲", 9000, 9000000, 0, "铃声", "/sdcard/Music/ring.mp3", "专辑乙" });
		// Registers Songs under the "media" authority, which MediaStore URIs use.
		Robolectric.buildContentProvider(Songs.class).create("media");
		MiMiActivityMain a = main();
		click(tab(a).findViewById(R.id.rl_local));
		MiMiManyueLocalActivity local = Robolectric.buildActivity(MiMiManyueLocalActivity.class,
				opened(a, MiMiManyueLocalActivity.class)).setup().get();
		final ListView list = (ListView) local.findViewById(R.id.mlist);
		waitFor(() -> list.getChildCount() == 2);
		View edge = list.getChildAt(1);
		assertEquals("正好", HomeTest.text(edge, R.id.name));
		// The "<unknown>" artist and the album 未指定 are shown as placeholder texts.
		assertEquals("未知歌手", HomeTest.text(edge, R.id.singer));
		assertEquals("未知专辑", HomeTest.text(edge, R.id.album));
		View big = list.getChildAt(0);
		assertEquals(View.GONE, big.findViewById(R.id.op).getVisibility());
		// Tapping a row opens its op panel; local songs have no download button there.
		list.performItemClick(big, 0, 0);
		assertEquals(View.VISIBLE, big.findViewById(R.id.op).getVisibility());
		assertEquals(View.GONE, big.findViewById(R.id.rl_down).getVisibility());
		media("/sdcard/Music/big.mp3");
		click(big.findViewById(R.id.rl_listen));
		// An extra idle lets the service act on the play request before the player is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertPlaying("/sdcard/Music/big.mp3");
	}

	@Test
	public void randomListsTheServersPicksAndAddsThem() {
		MiMiActivityMain a = main();
		click(tab(a).findViewById(R.id.rl_randomlisten));
		MiMiManyueRandomListenActivity random = Robolectric.buildActivity(MiMiManyueRandomListenActivity.class,
				opened(a, MiMiManyueRandomListenActivity.class)).setup().get();
		final ListView list = (ListView) random.findViewById(R.id.mlist);
		// Five picks come from the server.
		waitFor(() -> list.getChildCount() == 5);
		View row = list.getChildAt(0);
		list.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.op).getVisibility());
		// A second tap on the same row closes the op panel again, so item clicks toggle it.
		list.performItemClick(row, 0, 0);
		assertEquals(View.GONE, row.findViewById(R.id.op).getVisibility());
		// The yid comes from the adapter's item, not from the row's text.
		addsOnce(row, ((Mp3Info) list.getItemAtPosition(0)).getYid());
	}

	@Test
	public void squareShowsAlbumsAndSongs() {
		MiMiActivityMain a = main();
		LinearLayout songs = squareSongs(a);
		View v = tab(a);
		final LinearLayout albums = (LinearLayout) v.findViewById(R.id.ll_item1);
		// Three album tiles; the sub-tab's pb must be hidden once they are in.
		waitFor(() -> albums.getChildCount() == 3);
		assertEquals(View.GONE, v.findViewById(R.id.pb).getVisibility());
		assertEquals("火影忍者原声", HomeTest.text(albums.getChildAt(1), R.id.title));
		View song = songs.getChildAt(1);
		assertEquals("宾克斯的美酒", HomeTest.text(song, R.id.name));
		assertEquals("田中公平", HomeTest.text(song, R.id.singer));
		assertEquals("海贼王原声", HomeTest.text(song, R.id.album));
		// rl_view opens the song's op panel, and rl_listen then plays the song's server URL.
		click(song.findViewById(R.id.rl_view));
		assertEquals(View.VISIBLE, song.findViewById(R.id.op).getVisibility());
		String url = "http://app.music-portal.example/upload/music/2.mp3";
		media(url);
		click(song.findViewById(R.id.rl_listen));
		shadowOf(Looper.getMainLooper()).idle();
		assertPlaying(url);
		// Row 2 is the song with yid 3.
		addsOnce(songs.getChildAt(2), "3");

		// Tapping album 1's thumb starts album detail with album_id "2".
		click(albums.getChildAt(1).findViewById(R.id.thumb));
		assertEquals("2", opened(a, MiMiManyueAlbumDetailActivity.class).getStringExtra("album_id"));
	}

	@Test
	public void albumDetailShowsTheAlbumAndItsSongs() {
		TimeZone zone = TimeZone.getDefault();
		// The time zone is pinned to GMT+8 so the album's date shows as 2015-01-01. It is restored
		// in finally so later tests see the default.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		try {
			// The detail adds songs through the player, so a service is built first.
			service();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiMiManyueAlbumDetailActivity.class)
					.putExtra("album_id", "3");
			MiMiManyueAlbumDetailActivity d = Robolectric.buildActivity(MiMiManyueAlbumDetailActivity.class, intent).setup().get();
			final LinearLayout songs = (LinearLayout) d.findViewById(R.id.list_sing);
			final View cover = d.findViewById(R.id.ic);
			// Both songs and the cover's own pb must finish before the texts are read.
			waitFor(() -> songs.getChildCount() == 2 && cover.findViewById(R.id.pb).getVisibility() == View.GONE);
			int[] ids = { R.id.title, R.id.name, R.id.singer, R.id.time, R.id.keyWord, R.id.gqs, R.id.cartoon };
			String[] texts = { "专辑详情", "龙之歌", "歌手：未知歌手", "时间：2015-01-01", "标签：龙珠", "歌曲数：2", "动漫：龙之歌" };
			for (int i = 0; i < ids.length; i++)
				assertEquals(texts[i], ((TextView) d.findViewById(ids[i])).getText().toString());
			// Only the first digit of the listen count is fixed: any value from 90 to 99 passes.
			assertTrue(((TextView) d.findViewById(R.id.stl)).getText().toString().matches("收听量：9\\d"));
			assertEquals(View.GONE, d.findViewById(R.id.pb).getVisibility());
			assertEquals("龙之心", HomeTest.text(songs.getChildAt(1), R.id.name));
			// Row 1 is the song with yid 9.
			addsOnce(songs.getChildAt(1), "9");
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void albumDetailSaysSoWhenItCannotLoad() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiMiManyueAlbumDetailActivity.class)
				.putExtra("album_id", "3");
		offline(() -> {
			MiMiManyueAlbumDetailActivity d = Robolectric.buildActivity(MiMiManyueAlbumDetailActivity.class, intent).setup().get();
			waitFor(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
			// On failure the pb is hidden as well as the toast being shown.
			assertEquals(View.GONE, d.findViewById(R.id.pb).getVisibility());
		});
	}

	@Test
	public void dongmanPagesRefreshesAndAddsARow() {
		// As in the album detail, adding a song needs a running service.
		service();
		MiMiManyueDongmanActivity d = Robolectric.buildActivity(MiMiManyueDongmanActivity.class).setup().get();
		final ListView list = (ListView) d.findViewById(R.id.mlist);
		AbPullToRefreshView pull = (AbPullToRefreshView) d.findViewById(R.id.mPullRefreshView);
		waitFor(() -> list.getCount() == 4);
		assertEquals("We Are", ((Mp3Info) list.getItemAtPosition(0)).getName());
		// Pages come as 4, 4 and 1, giving 4, then 8, then 9 rows. The fourth load finds nothing
		// and shows the all-loaded toast.
		d.onFooterLoad(pull);
		waitFor(() -> list.getCount() == 8);
		d.onFooterLoad(pull);
		waitFor(() -> list.getCount() == 9);
		d.onFooterLoad(pull);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());
		// A header refresh drops the list back to the first page of four.
		d.onHeaderRefresh(pull);
		waitFor(() -> list.getCount() == 4 && list.getChildCount() > 0);
		// In this list a row tap adds the song directly. The first tap stores yid 1, and the
		// second only shows the already-added toast.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(listed("1"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已加入播放列表", ShadowToast.getTextOfLatestToast());
	}
}
