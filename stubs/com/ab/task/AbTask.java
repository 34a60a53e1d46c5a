// Stand-in for the AndBase library's AbTask (not served by any registry): runs its items on a new background thread.
package com.ab.task;

import android.os.Handler;
import android.os.Looper;

public class AbTask {

	static final Handler UI = new Handler(Looper.getMainLooper());

	public void execute(final AbTaskItem... items) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (AbTaskItem item : items) {
					item.run();
				}
			}
		}).start();
	}
}
