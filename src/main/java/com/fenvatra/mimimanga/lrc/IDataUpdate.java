/*
 * Callback that readLRC invokes from its task's update step after reading the lyrics.
 */
package com.fenvatra.mimimanga.lrc;

public interface IDataUpdate
{
	public void onUpdate();
}
