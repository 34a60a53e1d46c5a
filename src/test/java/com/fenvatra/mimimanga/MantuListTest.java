/*
 * Checks the fashion and wallpaper group lists and a single group's image list. Rows come in pages
 * through pull-up drags on the footer. A page that fails offline is said to have failed and is
 * asked for again on the next stop at the footer. The footer goes away after the last page. A
 * group with no images only says so, and any other group opens its list, which in turn opens the
 * detail.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 时尚 and 壁纸 open their groups' lists; a group's list pages its images in three columns. */
@RunWith(RobolectricTestRunner.class)
public class MantuListTest extends MantuSteps {

	@Test
	public void fashionRowsAlternatePageAtTheEndAndOpenTheirGroup() throws Exception {
		ListView list = (ListView) mantuTab(R.id.rb_mantu_fashion, MiMiMantuFragmentFashion.class).getView()
				.findViewById(R.id.list);
		// The first page is four rows plus the loading footer.
		until(() -> list.getChildCount() == 4 + 1);
		assertNotNull(imageFirst(list.getChildAt(0)));
		// Rows alternate: the image comes first in row 0 and not in row 1.
		assertNull(imageFirst(list.getChildAt(1)));
		drag(list, 0); // a tap on the last row, the "正在加载…" footer: it opens nothing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the click comes after the pressed state
		// A tap on the footer must not start anything.
		assertNull(next(main));
		failedPage(list);

		// The next page is the last one, so the footer is removed and five items remain.
		drag(list, -300);
		until(() -> list.getFooterViewsCount() == 0 && list.getCount() == 5);
		click(list, "敬请期待");
		// A group with no images answers with a toast and opens nothing.
		assertEquals("该组下暂无漫图", ShadowToast.getTextOfLatestToast());
		click(list, "春日樱花系");
		Intent intent = next(main);
		assertEquals("tendency", intent.getStringExtra("type"));
		MultiColumnListView images = (MultiColumnListView) start(MiMiMantuListActivity.class, intent).findViewById(R.id.list);
		// The group's list shows its one image plus the footer item.
		until(() -> images.getAdapter().getCount() == 1 + 1);
	}

	/** 时尚 rows keep their side (image left or right) when rows scrolled off come back as others. */
	@Test
	@Config(qualifiers = "w360dp-h480dp")
	public void fashionRowsKeepTheirSideWhenScrolled() {
		// The shorter 480dp screen makes rows scroll off, so their views get reused for other
		// rows.
		ListView list = (ListView) mantuTab(R.id.rb_mantu_fashion, MiMiMantuFragmentFashion.class).getView()
				.findViewById(R.id.list);
		until(() -> list.getAdapter().getCount() == 4 + 1);
		drag(list, -300);
		settle();
		assertTrue(list.getFirstVisiblePosition() > 0);
		for (int i = 0; i < list.getChildCount() && list.getFirstVisiblePosition() + i < 4; i++) {
			// For each of the four groups still in view, the image comes first exactly at even
			// positions: position 2 has it, position 3 does not.
			assertEquals((list.getFirstVisiblePosition() + i) % 2 == 0, imageFirst(list.getChildAt(i)) != null);
		}
	}

	@Test
	public void wallGroupsShowLikesAndCountPageAtTheFooterAndOpenTheirList() throws Exception {
		MultiColumnListView list = (MultiColumnListView) mantuTab(R.id.rb_mantu_wall, MiMiMantuFragmentWall.class)
				.getView().findViewById(R.id.list);
		until(() -> row(list, "海贼王壁纸") != null);
		View group = row(list, "海贼王壁纸");
		// The count is shown in brackets, and likes are digits followed by the word 好评.
		assertEquals("[12]", text(group, R.id.cartoonNum));
		assertTrue(text(group, R.id.tv_haoping).matches("\\d+好评"));
		// The empty group is not on the first page.
		assertNull(row(list, "待补充图组"));
		failedPage(list);

		drag(list, -300);
		until(() -> row(list, "待补充图组") != null);
		int rows = list.getChildCount();
		drag(list, -300); // past the last page the footer goes
		// Dragging past the last page removes the footer, so there is one child fewer.
		until(() -> list.getChildCount() == rows - 1);
		// Rows of this list are opened by clicking their fl_ll view rather than by an item click.
		row(list, "待补充图组").findViewById(R.id.fl_ll).performClick();
		assertEquals("该组下暂无漫图", ShadowToast.getTextOfLatestToast());
		row(list, "海贼王壁纸").findViewById(R.id.fl_ll).performClick();
		Intent intent = next(main);
		assertEquals("list", intent.getStringExtra("type"));
		assertEquals("1", intent.getStringExtra("id"));
	}

	@Test
	public void aGroupListPagesToItsLastImageWhichOpensTheDetail() {
		MiMiMantuListActivity activity = start(MiMiMantuListActivity.class, group("1", "海贼王壁纸"));
		assertEquals("海贼王壁纸", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		MultiColumnListView list = (MultiColumnListView) activity.findViewById(R.id.list);
		// The first page holds 10 images plus the footer, and the second adds the remaining 2,
		// making 13 children.
		until(() -> list.getChildCount() == 10 + 1);
		drag(list, -300);
		until(() -> list.getChildCount() == 12 + 1);
		TextView end = (TextView) activity.findViewById(R.id.tv_loading);
		assertEquals("已全部加载", end.getText().toString());
		assertEquals(View.VISIBLE, end.getVisibility());

		// Child 11 is the twelfth image, so the detail must open at 12/12.
		list.getChildAt(11).findViewById(R.id.fl_ll).performClick();
		MiMiMantuDetailActivity detail = start(MiMiMantuDetailActivity.class, next(activity));
		assertEquals("12/12", ((TextView) detail.findViewById(R.id.tv_index)).getText().toString());
	}

	@Test
	public void anEmptyGroupSaysItHasNoWallpaperAFailedLoadSaysSo() throws Exception {
		start(MiMiMantuListActivity.class, group("7", "待补充图组"));
		until(() -> "该图组下无壁纸!".equals(ShadowToast.getTextOfLatestToast()));
		// A one-element array lets the lambda hand the list out.
		MultiColumnListView[] list = new MultiColumnListView[1];
		offline(() -> {
			list[0] = (MultiColumnListView) start(MiMiMantuListActivity.class, group("1", "海贼王壁纸")).findViewById(R.id.list);
			until(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		});
		drag(list[0], -300); // stopping on the footer asks again
		// The retry loads the first page of 10 once the network is back.
		until(() -> list[0].getChildCount() == 10 + 1);
	}

	/** A page asked for while offline: the list says so, and the next stop on the footer asks again. */
	private static void failedPage(View list) throws Exception {
		// The toast confirms the page was asked for and failed, which leaves the list ready to ask
		// again.
		offline(() -> {
			drag(list, -300);
			until(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	/** The intent 壁纸 sends for a group. */
	private static Intent group(String id, String title) {
		// Matches the type, id and title extras that the wall groups test expects 壁纸 to send.
		return new Intent(RuntimeEnvironment.getApplication(), MiMiMantuListActivity.class)
				.putExtra("id", id).putExtra("title", title).putExtra("type", "list");
	}

	private static View imageFirst(View fashionRow) {
		// Returns the image view when the row's first child holds it, and null when the text comes
		// first.
		return ((ViewGroup) fashionRow.findViewById(R.id.ll_view)).getChildAt(0).findViewById(R.id.mimiview);
	}

	/**
	 * The position comes from the row's view, and it is passed as the id too.
	 */
	private static void click(ListView list, String title) {
		View row = row(list, title);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
