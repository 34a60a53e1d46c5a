// Stand-in for the AndBase library's AbTaskQueue (not served by any registry): runs its items one after another on one background thread.
package com.ab.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AbTaskQueue {

	private static AbTaskQueue instance;

	// At most one worker; it ends after a second without work.
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public static synchronized AbTaskQueue getInstance() {
		if (instance == null) {
			instance = new AbTaskQueue();
		}
		return instance;
	}

	public void execute(final AbTaskItem item) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				item.run();
			}
		});
	}
}
