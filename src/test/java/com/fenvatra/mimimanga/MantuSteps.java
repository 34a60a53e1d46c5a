/*
 * Shared base for the 漫图 tests. It clears the rows handed between screens before each test, starts
 * MiMiActivityMain and moves to the chosen 漫图 sub-tab, and provides steps that drive the main
 * thread and touch input. until, drag, row and tap let the tests wait for asynchronous loads,
 * scroll or pull lists, and find views by their text. The tall screen from @Config lays out whole
 * pages at once.
 */
package com.fenvatra.mimimanga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.fenvatra.mimimanga.testing.AppTest;
import com.fenvatra.mimimanga.testing.RealTabHostShadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Steps the 漫图 tests share (not a test itself): the app started as it starts itself and put on
 * its 漫图 tab, a screen tall enough to lay out whole pages, fingers and rows.
 */
@Config(qualifiers = "w360dp-h2000dp", shadows = { RealTabHostShadows.RealTabHost.class,
		RealTabHostShadows.RealTabSpec.class })
public abstract class MantuSteps extends AppTest {
	// Set by mantuTab, so next(main) only works after mantuTab has been called.
	MiMiActivityMain main;

	/** The screens hand rows to the detail through this static list, emptied when a detail closes: other tests' details stay open. */
	@Before
	public void forgetHandedRows() {
		MiMiMantuDetailActivity.mdatas.clear();
	}

	/** MiMiActivityMain on its 漫图 tab, showing the sub-tab of the given radio button. */
	<T extends Fragment> T mantuTab(int radio, Class<T> type) {
		main = Robolectric.buildActivity(MiMiActivityMain.class).setup().get();
		// Each click is followed by settle, so the fragment transactions run before the next
		// lookup.
		main.findViewById(R.id.rb_mantu).performClick();
		settle();
		main.findViewById(radio).performClick();
		settle();
		Fragment mantu = main.getSupportFragmentManager().findFragmentById(R.id.realcontent);
		// The sub-tab sits in the 漫图 fragment's own child manager, and the cast fails if another
		// sub-tab is showing.
		return type.cast(mantu.getChildFragmentManager().findFragmentById(R.id.mycontent));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// setup leaves posted work queued, and settle runs it.
		settle();
		return activity;
	}

	static Intent next(Activity from) {
		// Robolectric removes the intent it returns, so each call gives the next one, or null once
		// there are none.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Runs the main thread, frames included, until the condition holds (at most 10 s). */
	static void until(BooleanSupplier condition) {
		// Settling before each check lets main-thread work and frames move on between checks.
		waitFor(() -> {
			settle();
			return condition.getAsBoolean();
		});
	}

	static void settle() {
		// Moves the paused main looper's clock ahead 20 ms and runs everything that falls due,
		// frame callbacks included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/**
	 * A finger put on the view and moved dy pixels down (up when negative): on a list it starts on
	 * its last row (a list answers touches on rows only), elsewhere in the middle.
	 */
	static void drag(View view, int dy) {
		// All events share this down time and are spaced 10 ms apart.
		long t = SystemClock.uptimeMillis();
		View last = view instanceof AbsListView ? ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1) : null;
		float x = view.getWidth() / 2f, y = last != null ? (last.getTop() + last.getBottom()) / 2f : view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			// With dy = -300, the five moves reach y - 60, y - 120 and so on down to y - 300.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The child of the list (its row) that shows this text, or null. */
	static View row(ViewGroup list, String text) {
		// Only direct children are returned, although the text may be anywhere inside them.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Clicks the TextView showing this text (the screens' word buttons). */
	static void tap(Activity activity, String text) {
		// If no view shows the text, find returns null and this throws a NullPointerException.
		find(activity.getWindow().getDecorView(), text).performClick();
	}

	private static View find(View view, String text) {
		// The whole text must match exactly, and the search is depth-first in child order, so the
		// first match wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
