// Stand-in for the AndBase library's AbFileHttpResponseListener (not served by any registry): AbHttpUtil calls these on the UI thread.
package com.ab.http;

import java.io.File;

public abstract class AbFileHttpResponseListener {

	public abstract void onStart();

	/** The file is saved where AbHttpUtil.get says. */
	public void onSuccess(int statusCode, File file) {
	}

	public abstract void onFailure(int statusCode, String content, Throwable error);

	/** Called after onSuccess or onFailure. */
	public abstract void onFinish();
}
