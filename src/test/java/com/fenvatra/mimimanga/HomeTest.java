/*
 * Starts the main screen against the server and waits until the home tiles, news cards and banner
 * are filled and their images loaded. It then checks their text and the tile heights. It also
 * checks that paging the ViewPager checks the matching radio button, and that clicking a tile or a
 * card starts the right screen with its extras.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvatra.mimimanga.testing.AppTest;
import com.fenvatra.mimimanga.testing.RealTabHostShadows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class })
public class HomeTest extends AppTest {

	@Test
	public void tilesCardsAndBannerComeFromTheServerAndOpenTheirScreens() {
		MiMiActivityMain activity = Robolectric.buildActivity(MiMiActivityMain.class).setup().get();
		final View mm1 = activity.findViewById(R.id.mm1), mm6 = activity.findViewById(R.id.mm6);
		final GridView cards = (GridView) activity.findViewById(R.id.newsGridView);
		final View ad = activity.findViewById(R.id.mimi_ad);
		// Polls until there are four cards, a visible banner and images in tile 6 and the first
		// card; the data comes from the server, so checking at once would find them empty.
		waitFor(() -> cards.getChildCount() == 4 && ad.getVisibility() == View.VISIBLE
				&& image(mm6, R.id.ivview) && image(cards.getChildAt(0), R.id.mimiview));
		assertEquals("海贼王壁纸", text(mm1, R.id.title));
		assertEquals("死神壁纸", text(mm6, R.id.title));
		// tiles 1 and 6 get the pager's height, the others half of it
		assertEquals(mm1.findViewById(R.id.rl_view).getLayoutParams().height / 2,
				activity.findViewById(R.id.mm2).findViewById(R.id.rl_view).getLayoutParams().height);
		assertEquals("海贼王新剧场版定档", text(cards.getChildAt(0), R.id.title));
		assertEquals("120", text(cards.getChildAt(0), R.id.hot));

		((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
		// Runs the queued page-change callback so the radio group can follow the pager.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.rb2, ((RadioGroup) activity.findViewById(R.id.rg)).getCheckedRadioButtonId());

		activity.findViewById(R.id.mm5).performClick();
		// Robolectric records the started Intent here instead of launching the screen.
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(MiMiMantuListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("宫崎骏风景", list.getStringExtra("title"));
		assertEquals("5", list.getStringExtra("id"));
		assertEquals("list", list.getStringExtra("type"));

		// Position 1 is the second card, whose id from the server is 2.
		cards.performItemClick(cards.getChildAt(1), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MiMiManxunDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		assertNotNull(detail.getStringExtra("image"));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static boolean image(View parent, int id) {
		// parent is null until the grid has built that row, so the wait condition reads false
		// instead of throwing.
		return parent != null && ((ImageView) parent.findViewById(id)).getDrawable() != null;
	}
}
