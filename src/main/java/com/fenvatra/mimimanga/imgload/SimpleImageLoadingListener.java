package com.fenvatra.mimimanga.imgload;

public class SimpleImageLoadingListener implements IImageLoadListener
{

    @Override
    public void onLoadingStarted()
    {

    }

    @Override
    public void onLoadingComplete(String loadedImage)
    {

    }

    @Override
    public void onLoadingFailed()
    {

    }
}
