/*
 * Tests the news list shown when rb_manxun is chosen on the main screen. The list has an ad header
 * over a first page of four rows and a footer. Opening a row's detail must raise that item's
 * browse count on the server, which secondBrowse reads back. Loading page 2 is triggered by drag,
 * a real touch sequence up to the list's end. It is tried offline first, where nothing changes,
 * then online, where the last page arrives and the footer is removed.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fenvatra.mimimanga.testing.AppTest;
import com.fenvatra.mimimanga.testing.RealTabHostShadows;
import com.fenvatra.mimimanga.tool.HttpTools;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class })
public class ManxunTest extends AppTest {

	@Test
	public void rowCountsAViewAndOpensTheDetailThenTheLastPageDropsTheFooter() throws Exception {
		MiMiActivityMain activity = Robolectric.buildActivity(MiMiActivityMain.class).setup().get();
		((RadioButton) activity.findViewById(R.id.rb_manxun)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the first page is asked for a second after
		final ListView list = (ListView) activity.findViewById(R.id.list);
		final View ad = activity.findViewById(R.id.mimi_ad);
		// ad header + a page of four + footer
		waitFor(() -> list.getCount() == 6 && list.getChildCount() > 2 && ad.getVisibility() == View.VISIBLE);
		// Child 0 is the ad header, so child 2 is the second news item, the same item that
		// secondBrowse reads at index 1.
		View row = list.getChildAt(2); // the second news row, under the ad header
		assertEquals("火影忍者完结纪念展开幕", HomeTest.text(row, R.id.name));
		assertEquals("动漫资讯   2015-03-07 09:00:00", HomeTest.text(row, R.id.info));
		// The browse count shown before opening is kept, to check that the server adds exactly
		// one.
		final int browse = Integer.parseInt(HomeTest.text(row, R.id.likenum));
		final ImageView image = (ImageView) row.findViewById(R.id.img);
		waitFor(() -> image.getDrawable() != null);
		// The bitmap is held so its recycled state can be checked after the list has scrolled.
		Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();

		row.findViewById(R.id.rl_item).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MiMiManxunDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("纪念展展出原画三百余幅。", detail.getStringExtra("describe"));
		// Polls the server's count until it reaches one more than the count shown.
		waitFor(() -> secondBrowse() == browse + 1);

		// a finger drags the list up to its end and lets go: page 2 fails, nothing is added, the footer stays
		assertEquals(6, list.getCount());
		offline(() -> {
			drag(list);
			waitFor(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		});
		// Still six: the failed page added nothing and the footer stayed.
		assertEquals(6, list.getCount());
		// again: page 2 of 2 comes, and with it the footer goes
		drag(list);
		// Eight with no footer means the header plus seven rows, so page 2 brought three: 1 + 4 +
		// 3 = 8.
		waitFor(() -> list.getCount() == 8);
		assertEquals(0, list.getFooterViewsCount());
		// the scroll's end recycles only pictures off screen: the second row is still on screen
		assertTrue(list.getFirstVisiblePosition() <= 2);
		assertFalse(picture.isRecycled());
	}

	// Touch goes down at y 300, then ten moves go 100 px up each, five seconds apart, reaching y
	// -700, and lifts sixty seconds after the start. Such slow motion scrolls the list to its end
	// without a fling.
	private static void drag(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5000, MotionEvent.ACTION_MOVE, 100, 300 - i * 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60000, MotionEvent.ACTION_UP, 100, -700, 0));
	}

	// Any failure returns -1, so the waiting condition stays false instead of throwing.
	private static int secondBrowse() {
		try {
			return new JSONObject(HttpTools.getUrl("http://www.comics-portal.example/?c=info&m=news&page=1"))
					.getJSONArray("list").getJSONObject(1).getInt("browse");
		} catch (Exception e) {
			return -1;
		}
	}
}
