/*
 * Holds a named group of MiMIImageItem entries, with a count that starts at zero.
 */
package com.fenvatra.mimimanga.newupload;

import java.util.List;

public class ImageBucket  {
	public int count = 0;
	public String bucketName;
	public List<MiMIImageItem> imageList;



}
