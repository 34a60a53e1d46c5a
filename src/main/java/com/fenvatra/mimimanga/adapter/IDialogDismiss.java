/*
 * Callback pair for a dialog: report a chosen index, or report dismissal.
 */
package com.fenvatra.mimimanga.adapter;

public interface IDialogDismiss {
	public void onSelect(int index);
	public void dismiss();
}
