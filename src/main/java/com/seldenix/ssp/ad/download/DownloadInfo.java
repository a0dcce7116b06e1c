/*
 * Mutable progress record; the constructor derives the name once, and both sizes start at 0.
 */
package com.seldenix.ssp.ad.download;

/**
 * Progress of one app download. The file name is the text after the last '/' of the URL.
 */
public class DownloadInfo {
    public final String url;
    public String fileName;
    public long downloadedSize;
    public long totalSize;

    public DownloadInfo(String url) {
        this.url = url;
        // Example: .../files/app.apk gives app.apk, and a url without '/' is used whole.
        this.fileName = url.substring(url.lastIndexOf('/') + 1);
    }
}
