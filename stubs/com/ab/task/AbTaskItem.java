// Stand-in for the AndBase library's AbTaskItem (not served by any registry): one unit of work for AbTask or AbTaskQueue.
package com.ab.task;

public class AbTaskItem {

	private AbTaskListener listener;

	public AbTaskItem() {
	}

	public AbTaskItem(AbTaskListener listener) {
		this.listener = listener;
	}

	public void setListener(AbTaskListener listener) {
		this.listener = listener;
	}

	/** Runs get() on the calling (background) thread, then update() on the UI thread. */
	void run() {
		listener.get();
		AbTask.UI.post(new Runnable() {
			@Override
			public void run() {
				listener.update();
			}
		});
	}
}
