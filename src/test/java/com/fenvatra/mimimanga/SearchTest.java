/*
 * Checks the search screen. From the main screen, the search button opens it, and the flow shows
 * keywords for the checked kind: fixed lists for news and music, and the server's current
 * wallpaper tags, at most ten. Tapping a keyword, the search button or the keyboard's search
 * action starts the results screen for the checked kind with the keyword. An empty input hides the
 * button and makes the search action show a toast instead of opening any screen.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvatra.mimimanga.testing.AppTest;
import com.fenvatra.mimimanga.testing.RealTabHostShadows;
import com.fenvatra.mimimanga.tool.HttpTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * These shadows are needed because the main screen is built on a TabHost, and its search button
 * must be reachable there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class })
public class SearchTest extends AppTest {

	@Test
	public void searchFromMainFloatsEachKindsKeywordsAndATapOpensThatKindsResults() throws Exception {
		MiMiActivityMain main = Robolectric.buildActivity(MiMiActivityMain.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		// The search button is found by its string resource, so the test does not depend on its id
		// inside the tab layout.
		main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.search),
				View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		MiMiSearchActivity search = Robolectric.buildActivity(MiMiSearchActivity.class, intent).setup().get();
		final ViewGroup flow = (ViewGroup) search.findViewById(R.id.frameLayout1);
		// The keywords are loaded asynchronously, so the test waits for the first child before
		// reading them.
		waitFor(() -> flow.getChildCount() > 0);
		assertEquals(Arrays.asList("海贼王", "火影", "巨人", "新番", "龙珠", "音乐会"), words(flow));
		((RadioButton) search.findViewById(R.id.rb_mantu)).setChecked(true);
		// the server's wallpaper tags as it has them now (an upload adds its own), as many as the flow holds
		JSONArray tags = new JSONObject(HttpTools.getUrl("http://app.mangaroo.example/appinfo/keyword/wallpaper"))
				.getJSONArray("wallpaper_img");
		// The expected wallpaper words are read from the server at test time, capped at the flow's
		// ten slots: with 12 tags the first 10 are expected, and with 3 tags all 3.
		List<String> walls = new ArrayList<String>();
		for (int i = 0; i < Math.min(10, tags.length()); i++)
			walls.add(tags.getString(i));
		assertEquals(walls, words(flow));
		((RadioButton) search.findViewById(R.id.rb_manyue)).setChecked(true);
		assertEquals(Arrays.asList("海贼王", "冒险", "火影", "忍者", "龙珠"), words(flow));

		// the music join: a keyword under 漫乐 opens the music results
		flow.getChildAt(3).performClick();
		// Child 3 of the music keywords is the fourth word, so that word becomes the keyword
		// extra.
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(MiMiSearchManyueResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("忍者", next.getStringExtra("keyword"));
	}

	@Test
	public void theButtonShowsWithTextAndTheButtonOrSearchKeyOpensTheCheckedKind() {
		MiMiSearchActivity search = Robolectric.buildActivity(MiMiSearchActivity.class).setup().get();
		View button = search.findViewById(R.id.btn_search);
		EditText input = (EditText) search.findViewById(R.id.et_input);
		// The search button stays hidden while the input is empty and shows as soon as it has
		// text.
		assertEquals(View.GONE, button.getVisibility());
		input.setText("火影");
		assertEquals(View.VISIBLE, button.getVisibility());

		((RadioButton) search.findViewById(R.id.rb_mantu)).setChecked(true);
		button.performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(MiMiSearchMantuResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("火影", next.getStringExtra("keyword"));

		((RadioButton) search.findViewById(R.id.rb_manxun)).setChecked(true);
		// The keyboard's search action is handled the same as the button and uses the kind checked
		// at that moment.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		next = shadowOf(search).getNextStartedActivity();
		assertEquals(MiMiSearchManxunResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("火影", next.getStringExtra("keyword"));

		input.setText("");
		assertEquals(View.GONE, button.getVisibility());
		// With empty input, the search action only shows a toast, and assertNull confirms that no
		// screen was started.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	// Reads the flow's children in order, each as a TextView.
	private static List<String> words(ViewGroup flow) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++)
			out.add(((TextView) flow.getChildAt(i)).getText().toString());
		return out;
	}
}
