/*
 * Dialog that always uses the app's Transparent style as its theme.
 */
package com.fenvatra.mimimanga.util;

import android.app.Dialog;
import android.content.Context;

import com.fenvatra.mimimanga.R;

public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context, R.style.Transparent);
	}

}
