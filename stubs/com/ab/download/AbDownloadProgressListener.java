// Stand-in for the AndBase library's AbDownloadProgressListener (not served by any registry): told the bytes downloaded so far.
package com.ab.download;

public interface AbDownloadProgressListener {

	void onDownloadSize(long size);
}
