/*
 * Static state shared across activities: a max value and the list of selected image paths.
 */
package com.fenvatra.mimimanga.newupload;

import java.util.ArrayList;
import java.util.List;

public class ImageUtil {
 	public static int max = 0;
	public static List<String> selectedPaths = new ArrayList<String>();
}
