package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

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
		assertEquals("漫迷小白", ((TextView) group.findViewById(R.id.nickname)).getText().toString());
		until(() -> ((ImageView) group.findViewById(R.id.ivview)).getDrawable() != null);

		group.findViewById(R.id.rl_view).performClick();
		Intent intent = next(main);
		assertEquals(1, intent.getIntExtra("type", 0));
		TextView index = (TextView) start(MiMiMantuDetailActivity.class, intent).findViewById(R.id.tv_index);
		until(() -> index.getText().toString().equals("1/2"));
	}

	@Test
	public void pullUpAddsTheLastPageThenNothingPullDownStartsAgainAndAnEmptyGroupSaysSo() {
		MiMiMantuFragmentNew tab = mantuTab(R.id.rb_mantu_new, MiMiMantuFragmentNew.class);
		StaggeredGridView grid = (StaggeredGridView) tab.getView().findViewById(R.id.list);
		View pull = tab.getView().findViewById(R.id.mpull);
		until(() -> grid.getChildCount() == 4);
		assertNull(row(grid, "空图组"));
		assertNull(ShadowToast.getTextOfLatestToast());

		drag(pull, -300);
		until(() -> row(grid, "空图组") != null);
		assertEquals("加载完成", ShadowToast.getTextOfLatestToast());
		int all = grid.getAdapter().getCount();
		drag(pull, -300);
		assertEquals(all, grid.getAdapter().getCount());

		row(grid, "空图组").findViewById(R.id.rl_view).performClick();
		assertEquals("该组下暂无漫图", ShadowToast.getTextOfLatestToast());
		assertNull(next(main));

		drag(pull, 300);
		until(() -> grid.getAdapter().getCount() == 4);
	}
}
