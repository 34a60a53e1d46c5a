/*
 * Checks the search result screens of each kind, news, wallpaper and music, by searching from the
 * search screen with a checked kind and a keyword, then building the result screen from the intent
 * that the search started. The tests wait for the results to load and then read the adapters,
 * cells, started intents and the static detail list. The wallpaper screens cap what they show and
 * add a "查看更多" tile that hands the whole list on to a More screen, capped at 100 images. The last
 * two tests cover a search with no match and a failed request.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvatra.mimimanga.lrc.Mp3Info;
import com.fenvatra.mimimanga.lrc.PlayControl;
import com.fenvatra.mimimanga.testing.AppTest;
import com.huewu.pla.lib.MultiColumnListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest extends AppTest {

	@Test
	public void newsResultsListTheMatchesAndARowOpensTheNews() {
		Activity a = open(R.id.rb_manxun, "海贼王", MiMiSearchManxunResultActivity.class);
		ListView list = (ListView) a.findViewById(R.id.mlist);
		// Waits until results arrive, because the count is zero while the request is still
		// running.
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
		// A fresh row view is made from the adapter; it is then passed to performItemClick as the
		// clicked view.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("海贼王漫画休刊一周", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("作者取材,下周休刊。", ((TextView) row.findViewById(R.id.content)).getText().toString());
		// The row's click opens the news detail with that item's id and title.
		list.performItemClick(row, 1, 1);
		Intent next = started(a, MiMiManxunDetailActivity.class);
		assertEquals("5", next.getStringExtra("id"));
		assertEquals("海贼王漫画休刊一周", next.getStringExtra("titleStr"));
	}

	@Test
	public void wallpaperResultsShowAtMostSixCellsWhenFewerNoMoreTile() {
		Activity a = open(R.id.rb_mantu, "海贼王", MiMiSearchMantuResultActivity.class);
		AdapterView<?> dantu = (AdapterView<?>) a.findViewById(R.id.mDantuView);
		AdapterView<?> tuzu = (AdapterView<?>) a.findViewById(R.id.mTuzuView);
		// The group strip becoming visible marks the point at which both grids have been filled.
		waitFor(() -> a.findViewById(R.id.ll_tuzu).getVisibility() == View.VISIBLE);
		// nineteen images: five and the more tile; three groups: three, no tile
		assertEquals(6, dantu.getAdapter().getCount());
		assertEquals("查看更多", tileText(dantu, 5));
		assertEquals(3, tuzu.getAdapter().getCount());
		assertEquals(null, tileText(tuzu, 2));

		// The detail list is static, so it is cleared before the click; afterwards it holds
		// exactly the 19 images of this search, with pos 1.
		MiMiMantuDetailActivity.mdatas.clear();
		dantu.performItemClick(null, 1, 1);
		Intent next = started(a, MiMiMantuDetailActivity.class);
		assertEquals(1, next.getIntExtra("pos", -1));
		assertEquals(19, MiMiMantuDetailActivity.mdatas.size());
		// Tapping a group opens that group's list and never the image detail.
		tuzu.performItemClick(null, 0, 0);
		next = started(a, MiMiMantuListActivity.class);
		assertEquals("1", next.getStringExtra("id"));
		assertEquals("list", next.getStringExtra("type"));
		assertEquals("海贼王壁纸", next.getStringExtra("title"));
		// The more tile passes every image, all 19, and not only the five that are shown.
		dantu.performItemClick(null, 5, 5);
		next = started(a, MiMiSearchMantuResultMoreActivity.class);
		assertEquals(19, ((List<?>) next.getSerializableExtra("data")).size());
	}

	@Test
	public void moreTilesHandOnTheFirstHundredImagesOrAllGroups() {
		// This keyword returns enough of both kinds that each grid ends with the more tile.
		Activity a = open(R.id.rb_mantu, "旧番", MiMiSearchMantuResultActivity.class);
		AdapterView<?> dantu = (AdapterView<?>) a.findViewById(R.id.mDantuView);
		AdapterView<?> tuzu = (AdapterView<?>) a.findViewById(R.id.mTuzuView);
		waitFor(() -> a.findViewById(R.id.ll_tuzu).getVisibility() == View.VISIBLE);
		assertEquals("查看更多", tileText(tuzu, 5));
		dantu.performItemClick(null, 5, 5);
		Intent images = started(a, MiMiSearchMantuResultMoreActivity.class);
		List<Map<String, String>> data = (List<Map<String, String>>) images.getSerializableExtra("data");
		// The images handed on are capped at 100, with the hundredth entry last.
		assertEquals(100, data.size());
		assertEquals("31-100", data.get(99).get("id"));
		// tutype tells the More screen which kind it lists: 1 for images here and 0 for groups
		// below.
		assertEquals(1, images.getIntExtra("tutype", -1));
		tuzu.performItemClick(null, 5, 5);
		Intent groups = started(a, MiMiSearchMantuResultMoreActivity.class);
		assertEquals(6, ((List<?>) groups.getSerializableExtra("data")).size());
		assertEquals(0, groups.getIntExtra("tutype", -1));

		// More: the whole list; a group opens its list, an image the detail at that image
		Activity more = Robolectric.buildActivity(MiMiSearchMantuResultMoreActivity.class, groups).setup().get();
		// Cell 4 of the six groups opens that group's list with its id.
		clickMore(more, 4);
		Intent next = started(more, MiMiMantuListActivity.class);
		assertEquals("35", next.getStringExtra("id"));
		assertEquals("list", next.getStringExtra("type"));
		more = Robolectric.buildActivity(MiMiSearchMantuResultMoreActivity.class, images).setup().get();
		MiMiMantuDetailActivity.mdatas.clear();
		// The More screen shows all 100 images, and tapping cell 7 opens the detail at pos 7 with
		// the full list of 100.
		assertEquals(100, clickMore(more, 7));
		next = started(more, MiMiMantuDetailActivity.class);
		assertEquals(7, next.getIntExtra("pos", -1));
		assertEquals(100, MiMiMantuDetailActivity.mdatas.size());
	}

	@Test
	public void musicResultsShowAlbumsAndSongsWithTheirActions() {
		Activity a = open(R.id.rb_manyue, "海贼王", MiMiSearchManyueResultActivity.class);
		ViewGroup albums = (ViewGroup) a.findViewById(R.id.ll_item1);
		ViewGroup songs = (ViewGroup) a.findViewById(R.id.ll_song);
		// The progress bar hiding marks the end of loading, because the music results are added as
		// child views rather than through an adapter.
		waitFor(() -> a.findViewById(R.id.pb).getVisibility() == View.GONE);
		assertEquals(1, albums.getChildCount());
		assertEquals(4, songs.getChildCount());
		// Only the album's thumbnail carries the click that opens the album detail.
		albums.getChildAt(0).findViewById(R.id.thumb).performClick();
		assertEquals("1", started(a, MiMiManyueAlbumDetailActivity.class).getStringExtra("album_id"));

		View song = songs.getChildAt(1);
		assertEquals("宾克斯的美酒", ((TextView) song.findViewById(R.id.name)).getText().toString());
		// Tapping the row reveals its action panel, which holds the listen and add buttons.
		song.findViewById(R.id.rl_view).performClick();
		assertEquals(View.VISIBLE, song.findViewById(R.id.op).getVisibility());
		song.findViewById(R.id.rl_listen).performClick();
		song.findViewById(R.id.rl_add).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Listen was clicked before add, so the last broadcast is the add and the one before it is
		// the play.
		Intent add = sent.get(sent.size() - 1), play = sent.get(sent.size() - 2);
		assertEquals(PlayControl.ACTION_PLAY_INFO, play.getAction());
		assertEquals("宾克斯的美酒", ((Mp3Info) play.getSerializableExtra("info")).getName());
		assertEquals(PlayControl.ACTION_ADD, add.getAction());
	}

	@Test
	public void noMatchShowsTheEmptyNoticeOnEachKind() {
		int[] kinds = { R.id.rb_manxun, R.id.rb_mantu, R.id.rb_manyue };
		Class<?>[] screens = { MiMiSearchManxunResultActivity.class, MiMiSearchMantuResultActivity.class,
				MiMiSearchManyueResultActivity.class };
		// The same no-match keyword is tried on each kind in turn; kinds and screens are parallel
		// arrays.
		for (int i = 0; i < kinds.length; i++) {
			Activity a = open(kinds[i], "无此词", (Class<? extends Activity>) screens[i]);
			TextView empty = (TextView) a.findViewById(R.id.tv_empty);
			waitFor(() -> empty.getVisibility() == View.VISIBLE);
			assertEquals("暂无搜索结果", empty.getText().toString());
		}
	}

	@Test
	public void aFailedRequestSaysSo() {
		// Each failing screen shows its own failure text in its empty notice.
		System.setProperty("http.proxyPort", "1"); // nothing listens there: the request fails
		try {
			Activity news = open(R.id.rb_manxun, "海贼王", MiMiSearchManxunResultActivity.class);
			Activity walls = open(R.id.rb_mantu, "海贼王", MiMiSearchMantuResultActivity.class);
			TextView newsEmpty = (TextView) news.findViewById(R.id.tv_empty);
			TextView wallsEmpty = (TextView) walls.findViewById(R.id.tv_empty);
			waitFor(() -> newsEmpty.getVisibility() == View.VISIBLE && wallsEmpty.getVisibility() == View.VISIBLE);
			assertEquals("网络异常,请检查网络", newsEmpty.getText().toString());
			assertEquals("请求失败,暂无漫图", wallsEmpty.getText().toString());
		} finally {
			// Restored in finally from the stubserver.port property, so later tests reach the
			// server again even if this one fails.
			System.setProperty("http.proxyPort", System.getProperty("stubserver.port"));
		}
	}

	/** Searches from the search screen with its button and builds the result screen it starts. */
	private static Activity open(int kind, String keyword, Class<? extends Activity> screen) {
		// A new search screen is built for each call, so the kind and keyword left by an earlier
		// search never carry over.
		MiMiSearchActivity search = Robolectric.buildActivity(MiMiSearchActivity.class).setup().get();
		((RadioButton) search.findViewById(kind)).setChecked(true);
		((EditText) search.findViewById(R.id.et_input)).setText(keyword);
		search.findViewById(R.id.btn_search).performClick();
		// The result screen is built from the search screen's real intent, so it gets the same
		// keyword and extras the app passes.
		return Robolectric.buildActivity(screen, started(search, screen)).setup().get();
	}

	private static Intent started(Activity from, Class<?> screen) {
		// Consumes the next started intent and fails unless it targets the expected screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The text of the grid's cell at pos when it is the more tile, else null. */
	private static String tileText(AdapterView<?> grid, int pos) {
		// A new cell is made for the position, so this does not depend on which cells are on
		// screen.
		View cell = grid.getAdapter().getView(pos, null, grid);
		// Normal cells contain fl_ll and the more tile does not; the tile's label is its first
		// child.
		return cell.findViewById(R.id.fl_ll) != null ? null : ((TextView) ((ViewGroup) cell).getChildAt(0)).getText().toString();
	}

	/** Taps the More screen's cell at pos; returns how many cells it has. */
	private static int clickMore(Activity more, int pos) {
		MultiColumnListView list = (MultiColumnListView) more.findViewById(R.id.list);
		// The click listener is attached to fl_ll in a freshly made cell, so clicking it there
		// runs the same handler as tapping the cell on screen.
		list.getAdapter().getView(pos, null, list).findViewById(R.id.fl_ll).performClick();
		return list.getAdapter().getCount();
	}
}
