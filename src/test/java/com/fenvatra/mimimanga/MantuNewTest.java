/*
 * Checks the newest sub-tab. Its staggered grid shows groups with their uploader and cover, and
 * one page is added per pull-up until the server's last page. After that the footer goes and
 * nothing more loads. A pull-down starts again from page 1. A group opens the detail with type 1
 * and all its images, while a group without images only says so.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.etsy.android.grid.StaggeredGridView;
import com.fenvatra.mimimanga.tool.HttpTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 最新: the newest groups, page by page, each opening its images. */
@RunWith(RobolectricTestRunner.class)
public class MantuNewTest extends MantuSteps {

	@Test
	public void aGroupShowsItsUploaderAndOpensItsImages() {
		MiMiMantuFragmentNew tab = mantuTab(R.id.rb_mantu_new, MiMiMantuFragmentNew.class);
		StaggeredGridView grid = (StaggeredGridView) tab.getView().findViewById(R.id.list);
		until(() -> row(grid, "我的海贼王收藏") != null);
		View group = row(grid, "我的海贼王收藏");
		// The row shows the uploader's nickname, and its cover image loads asynchronously.
		assertEquals("漫迷小白", ((TextView) group.findViewById(R.id.nickname)).getText().toString());
		until(() -> ((ImageView) group.findViewById(R.id.ivview)).getDrawable() != null);

		group.findViewById(R.id.rl_view).performClick();
		Intent intent = next(main);
		// Type 1 is how the detail is told to load a whole group by id.
		assertEquals(1, intent.getIntExtra("type", 0));
		TextView index = (TextView) start(MiMiMantuDetailActivity.class, intent).findViewById(R.id.tv_index);
		until(() -> index.getText().toString().equals("1/6")); // all six of the group's images
	}

	@Test
	public void pullUpLoadsToTheLastPageThenStopsAndLoadsAgainAfterARefresh() throws Exception {
		// The page count is taken from the server directly, before the tab loads, so the loop
		// knows how many pulls to make.
		int pages = new JSONObject(HttpTools.getUrl("http://www.comicwall.example/?c=info&m=wallpaper&type=newest&page=1"))
				.getInt("pageNum");
		MiMiMantuFragmentNew tab = mantuTab(R.id.rb_mantu_new, MiMiMantuFragmentNew.class);
		StaggeredGridView grid = (StaggeredGridView) tab.getView().findViewById(R.id.list);
		AbPullToRefreshView pull = (AbPullToRefreshView) tab.getView().findViewById(R.id.mpull);
		// The first page has four groups.
		until(() -> grid.getChildCount() == 4);
		// A normal first load shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		offline(() -> { // a failed page says so and comes with the next pull
			drag(pull, -300);
			until(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		});
		// One pull per remaining page, each waiting for the count to grow; with 3 pages, that is
		// pulls for pages 2 and 3. The earlier offline failure used up no page.
		for (int page = 2; page <= pages; page++) {
			final int shown = grid.getAdapter().getCount();
			drag(pull, -300);
			until(() -> grid.getAdapter().getCount() > shown);
		}
		until(() -> row(grid, "空图组") != null);
		// Reaching the last page says so.
		assertEquals("加载完成", ShadowToast.getTextOfLatestToast());
		ImageView last = (ImageView) grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.ivview);
		until(() -> last.getDrawable() != null);

		// past the last page: nothing loads and the footer goes
		int all = grid.getAdapter().getCount();
		drag(pull, -300);
		// Hiding the footer is the sign that the pull past the end has been handled.
		until(() -> pull.getFooterView().getVisibility() == View.GONE);
		assertEquals(all, grid.getAdapter().getCount());
		// a scroll's end recycles only pictures off screen
		drag(grid, -300);
		settle();
		// The image still in view must keep its bitmap.
		assertFalse(((BitmapDrawable) last.getDrawable()).getBitmap().isRecycled());

		row(grid, "空图组").findViewById(R.id.rl_view).performClick();
		assertEquals("该组下暂无漫图", ShadowToast.getTextOfLatestToast());
		// The empty group opened nothing.
		assertNull(next(main));

		drag(pull, 300);
		// Pulling down reloads from page 1, which resets the grid to four.
		until(() -> grid.getAdapter().getCount() == 4);
		drag(pull, -300);
		until(() -> grid.getAdapter().getCount() > 4);
	}
}
