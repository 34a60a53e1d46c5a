/*
 * Drives the collected-wallpaper screen under Robolectric. Each screen test signs a fresh user up
 * and in, collects wall ids with GET requests carrying that user's id and key, then opens the
 * screen from the person screen and waits for its grid to fill. Paging, edit mode with deletion,
 * opening the detail screen, a failed page load and the auto-change switch are checked against the
 * grid, the toasts, the server's own collect list, the scheduled alarm and the "auto" preferences.
 * The last two tests call AlarmManagerUtil and WallAutoChangeService directly, without any screen.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.fenvatra.mimimanga.db.AutoWallDBHelper;
import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.AlarmManagerUtil;
import com.fenvatra.mimimanga.util.Global;
import com.fenvatra.mimimanga.util.WallAutoChangeService;
import com.fenvatra.mimimanga.view.WheelView;

import java.time.Duration;
import java.util.Map;

import com.fenvatra.mimimanga.testing.WallpaperShadow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The qualifiers fix the screen size so the grid lays out the same cells every run, and
 * WallpaperShadow lets a test see what the wallpaper was set to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = WallpaperShadow.class)
public class MineWallTest extends PersonBase {

	private static final String WALLS = "http://www.comics.example/?c=info&m=member&type=collect";

	/** Signs a new user in, collects the given walls on the stand-in and opens 我的壁纸 from the person screen. */
	private MiMiActivityMineWall openWalls(String... ids) {
		// Signing in comes first because user() reads the id and key that sign-in stores, and
		// every collect request below needs them.
		signUpAndIn(newPhone());
		// Walls are collected before the person screen is built, so the first page load on the
		// wall screen already sees them.
		for (String id : ids)
			HttpTools.getUrl(WALLS + user() + "&id=" + id);
		MiMiActivityMine mine = Robolectric.buildActivity(MiMiActivityMine.class).setup().get();
		return open(mine, R.id.rl_mybizhi, MiMiActivityMineWall.class);
	}

	/**
	 * Returns the query suffix that makes a request act for the signed-in user; it must be called
	 * after signUpAndIn, or the id and key are not yet stored.
	 */
	private static String user() {
		Application app = RuntimeEnvironment.getApplication();
		return "&user_id=" + Global.getUserId(app) + "&key=" + Global.getUserKey(app);
	}

	/**
	 * The adapter's count includes footer views such as the loading footer, so they are
	 * subtracted: four walls plus one footer gives 5 − 1 = 4.
	 */
	private static int walls(StaggeredGridView grid) {
		return grid.getAdapter().getCount() - grid.getFooterViewsCount();
	}

	@Test
	public void noCollectedWallShowsTvEmpty() {
		// With nothing collected, the empty notice appears and the auto-change setting row stays
		// hidden.
		final MiMiActivityMineWall wall = openWalls();
		waitFor(() -> wall.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, wall.findViewById(R.id.rl_setting).getVisibility());
	}

	@Test
	public void collectedWallsArePagedEditedDeletedAndOpened() throws Exception {
		MiMiActivityMineWall wall = openWalls("101", "102", "103", "104", "105");
		final StaggeredGridView grid = (StaggeredGridView) wall.findViewById(R.id.list);
		// Five walls load as a first page of four with a footer still shown; an idle scroll asks
		// for the next page, and the footer goes once the fifth wall arrives.
		waitFor(() -> walls(grid) == 4);
		wall.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> walls(grid) == 5 && grid.getFooterViewsCount() == 0);

		TextView edit = (TextView) wall.findViewById(R.id.tv_edit);
		edit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消", edit.getText().toString());
		// In edit mode every cell shows its delete control; clicking the first one removes that
		// wall from the grid after a success toast.
		View delete = grid.getChildAt(0).findViewById(R.id.rl_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		waitFor(() -> "删除成功".equals(toast()) && walls(grid) == 4);
		// A fresh request to the server's collect list confirms that the deletion reached the
		// server and was not only dropped from the grid.
		assertEquals(4, new JSONObject(HttpTools.getUrl(WALLS + user())).getJSONArray("list").length());
		edit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.rl_delete).getVisibility());

		// each wall left opens the detail on that same wall
		for (int i = 0; i < 4; i++) {
			// The detail list is static, so it is cleared first; after the click it holds only
			// what this click put there, and the intent's pos must index the same wall id as grid
			// item i.
			MiMiMantuDetailActivity.mdatas.clear();
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent detail = shadowOf(wall).getNextStartedActivity();
			assertEquals(MiMiMantuDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("收藏壁纸", detail.getStringExtra("title"));
			assertEquals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("id"),
					MiMiMantuDetailActivity.mdatas.get(detail.getIntExtra("pos", -1)).get("id"));
		}
	}

	@Test
	public void aPageThatFailsIsToldAndTheNextScrollLoadsIt() throws Exception {
		final MiMiActivityMineWall wall = openWalls("101", "102", "103", "104", "105");
		final StaggeredGridView grid = (StaggeredGridView) wall.findViewById(R.id.list);
		waitFor(() -> walls(grid) == 4);
		offline(() -> {
			wall.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(() -> "请检查网络连接".equals(toast()));
		});
		assertEquals(4, walls(grid));
		wall.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> walls(grid) == 5 && grid.getFooterViewsCount() == 0);
	}

	@Test
	public void switchSetsTheChosenIntervalTheAlarmSetsTheNextWallAndOffCancels() {
		// Reset so the later wait can only succeed on a bitmap that this test's service run set.
		WallpaperShadow.bitmap = null;
		final MiMiActivityMineWall wall = openWalls("101", "102");
		// The setting row only shows once walls have loaded.
		waitFor(() -> wall.findViewById(R.id.rl_setting).getVisibility() == View.VISIBLE);
		View switchButton = wall.findViewById(R.id.bt_switch);
		switchButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelView wheel = (WheelView) shadowOf(dialog).getView().findViewById(R.id.wheel_view_wv);
		wheel.scrollTo(0, 2 * Global.dip2px(wall, 40)); // the third interval, 1小时
		// The ACTION_UP makes the wheel settle on the row it was scrolled to, and the 200 ms idle
		// lets that settling run before the positive button reads the choice.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) wall.getSystemService(Context.ALARM_SERVICE));
		waitFor(() -> !alarms.getScheduledAlarms().isEmpty());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The third interval is one hour: 60 × 60 × 1000 = 3,600,000 ms.
		assertEquals(60 * 60 * 1000, alarm.getIntervalMs());

		// Starting the service with the intent saved in the alarm's PendingIntent does what the
		// alarm would do when it fires. With two walls, it sets a wallpaper and stores 1 as the
		// next index.
		Robolectric.buildService(WallAutoChangeService.class, shadowOf(alarm.operation).getSavedIntent()).create()
				.startCommand(0, 1);
		waitFor(() -> WallpaperShadow.bitmap != null);
		SharedPreferences auto = wall.getSharedPreferences("auto", Context.MODE_PRIVATE);
		assertEquals(1, auto.getInt("in", -1));
		assertTrue(auto.getBoolean("isauto", false));

		// When auto-change is on, the switch turns it off without opening a dialog: the alarm is
		// cancelled and isauto becomes false.
		switchButton.performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(false, auto.getBoolean("isauto", true));
	}

	@Test
	public void eachWheelIndexSetsItsInterval() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long minute = 60 * 1000;
		long[] intervals = { 5 * minute, 30 * minute, 60 * minute, 12 * 60 * minute, 24 * 60 * minute,
				7 * 24 * 60 * minute, 5 * minute };
		// Wheel indices 2 to 8 map in order onto the array. For example, index 4 reads
		// intervals[2], sixty minutes, and index 8 reads intervals[6], five minutes again, the
		// same as index 2.
		for (int index = 2; index <= 8; index++) {
			AlarmManagerUtil.setWallRepeating(app, index);
			assertEquals("index " + index, intervals[index - 2], alarms.getNextScheduledAlarm().getIntervalMs());
		}
	}

	@Test
	public void serviceShowsTheNextWallAndWrapsToTheFirst() {
		Application app = RuntimeEnvironment.getApplication();
		AutoWallDBHelper db = new AutoWallDBHelper(app);
		for (int i = 0; i < 3; i++)
			db.addWall("w" + i, "http://www.comics.example/upload/wall/10" + i + ".jpg", "");
		SharedPreferences auto = app.getSharedPreferences("auto", Context.MODE_PRIVATE);
		// Each pair is the stored index before a run and the index expected after it. With three
		// walls, 0 moves to 1, and 2 wraps back to 0.
		int[][] steps = { { 0, 1 }, { 2, 0 } };
		for (int[] step : steps) {
			// commit writes synchronously, so the service created on the next line reads the new
			// value.
			auto.edit().putInt("in", step[0]).commit();
			Robolectric.buildService(WallAutoChangeService.class).create().startCommand(0, 1);
			assertEquals("from " + step[0], step[1], auto.getInt("in", -1));
		}
	}
}
