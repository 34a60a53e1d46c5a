/*
 * Checks that LoadDataThread calls onGet on its own thread and posts onUpdate to the given
 * Handler, here the main looper's.
 */
package com.fenvatra.mimimanga;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadDataThreadTest {

	@Test
	public void getRunsOnTheThreadThenUpdateOnTheHandlersLooper() throws Exception {
		// Synchronized because the thread adds to it while the test thread reads it.
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		Thread t = new LoadDataThread(new Handler(Looper.getMainLooper()), new LoadDataThread.OnDownloadListener() {
			public void onGet() {
				calls.add("get on main: " + (Looper.myLooper() == Looper.getMainLooper()));
			}

			public void onUpdate() {
				calls.add("update on main: " + (Looper.myLooper() == Looper.getMainLooper()));
			}
		});
		t.start();
		t.join(5000);
		// After the thread ends, only onGet has run: the main looper runs posted work only when
		// the test idles it, so the update waits for the idle call below.
		assertEquals(Arrays.asList("get on main: false"), calls);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("get on main: false", "update on main: true"), calls);
	}
}
