/*
 * Implements every IImageLoadListener callback as empty, so subclasses override only the events
 * they need.
 */
package com.fenvatra.mimimanga.imgload;

public class SimpleImageLoadingListener implements IImageLoadListener
{

    @Override
    public void onLoadingStarted()
    {

    }

    @Override
    public void onLoadingComplete(String imageUrl)
    {

    }

    @Override
    public void onLoadingFailed()
    {

    }
}
