/*
 * Checks the ranking sub-tab, which shows three grids of eight images for today, the week and the
 * month. Pulling down reloads them, and a failed reload keeps the images. An image opens the
 * detail at its position, and each "more" link opens MiMiMantuListActivity with that section's
 * rows already in the intent, so no paging is needed.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 排行: today's, the week's and the month's images, each opening the detail or its whole list. */
@RunWith(RobolectricTestRunner.class)
public class MantuHotTest extends MantuSteps {

	@Test
	public void eightOfEachReloadOnPullAndAnImageOpensTheDetailAtIt() throws Exception {
		View tab = mantuTab(R.id.rb_mantu_hot, MiMiMantuFragmentHot.class).getView();
		GridView hot = grid(tab, R.id.mHotGridView);
		// The first grid is counted by laid-out children and the other two by their adapters, at
		// eight each.
		until(() -> hot.getChildCount() == 8 && grid(tab, R.id.mWeekGridView).getCount() == 8
				&& grid(tab, R.id.mMonthGridView).getCount() == 8);
		// The pull view's first child is its refresh header.
		View pull = tab.findViewById(R.id.mpull), header = ((ViewGroup) pull).getChildAt(0);
		// Dragging 300 px down pulls to refresh, and the header stays visible while the refresh
		// runs.
		drag(pull, 300);
		assertEquals(View.VISIBLE, header.getVisibility());
		// The refresh has finished once the header is gone, and the grid still holds eight.
		until(() -> header.getVisibility() == View.GONE && hot.getCount() == 8);
		offline(() -> { // a failed reload says so and keeps the images
			drag(pull, 300);
			until(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()) && header.getVisibility() == View.GONE);
		});
		assertEquals(8, hot.getCount());

		// Clicking the third image (position 2) must open the detail at 3/12. The detail counts
		// all twelve rows handed to it, not only the eight the grid shows.
		hot.performItemClick(hot.getChildAt(2), 2, 2);
		Intent intent = next(main);
		assertEquals("今日榜单", intent.getStringExtra("title"));
		MiMiMantuDetailActivity detail = start(MiMiMantuDetailActivity.class, intent);
		assertEquals("3/12", ((TextView) detail.findViewById(R.id.tv_index)).getText().toString());
	}

	@Test
	public void eachMoreOpensItsOwnSectionHandedWithoutPaging() {
		View tab = mantuTab(R.id.rb_mantu_hot, MiMiMantuFragmentHot.class).getView();
		until(() -> grid(tab, R.id.mMonthGridView).getCount() == 8);
		// Each pair is a "more" link and the grid it belongs to.
		int[][] sections = { { R.id.tv_more_week, R.id.mWeekGridView }, { R.id.tv_more_month, R.id.mMonthGridView } };
		String[] titles = { "周排行榜", "月排行榜" };
		for (int i = 0; i < 2; i++) {
			tab.findViewById(sections[i][0]).performClick();
			Intent intent = next(main);
			assertEquals(titles[i], intent.getStringExtra("title"));
			assertEquals("hot", intent.getStringExtra("type"));
			List<?> rows = (List<?>) intent.getSerializableExtra("data");
			// The first row handed over equals the grid's first item, so the section's own data is
			// passed on.
			assertEquals(grid(tab, sections[i][1]).getItemAtPosition(0), rows.get(0));

			MiMiMantuListActivity list = start(MiMiMantuListActivity.class, intent);
			MultiColumnListView images = (MultiColumnListView) list.findViewById(R.id.list);
			// The adapter holds one item more than the rows handed over, and the loading text says
			// everything is loaded, so no further page is asked for.
			assertEquals(rows.size() + 1, images.getAdapter().getCount());
			assertEquals("已全部加载", ((TextView) list.findViewById(R.id.tv_loading)).getText().toString());
		}
	}

	private static GridView grid(View tab, int id) {
		return (GridView) tab.findViewById(id);
	}
}
