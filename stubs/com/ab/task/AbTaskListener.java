// Stand-in for the AndBase library's AbTaskListener (not served by any registry): get() runs off the UI thread, then update() on it.
package com.ab.task;

public class AbTaskListener {

	public void get() {
	}

	public void update() {
	}
}
