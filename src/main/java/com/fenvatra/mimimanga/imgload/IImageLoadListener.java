/*
 * Callbacks for when an image load starts, completes with its URL, or fails.
 */
package com.fenvatra.mimimanga.imgload;

public interface IImageLoadListener
{
    public void onLoadingStarted();
    
    public void onLoadingComplete(String imageUrl);
    
    public void onLoadingFailed();
}
