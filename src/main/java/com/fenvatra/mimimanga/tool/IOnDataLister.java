/*
 * Single-method callback that receives a result string through onCompleted.
 */
package com.fenvatra.mimimanga.tool;

public interface IOnDataLister {
	public void onCompleted(String ret);
}
