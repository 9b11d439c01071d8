/*
 * Holds one detected media file. The constructor sets the page URL and title, source type, media
 * URL and a first MIME guess. The fetcher later fills in the file name, size and
 * Content-Disposition from the response headers.
 */
package com.vs.browser.core.impl.sniffer;

public class SniffedMedia {

    private String pageUrl;
    private String pageTitle;
    private int sourceType;
    private String videoUrl;
    private String mimeType;
    private String fileName;
    /**
     * Stays 0 when the response had no usable content-length header.
     */
    private long fileSize = 0;
    private String contentDisposition;

    public SniffedMedia(String pageUrl, String pageTitle, int sourceType, String videoUrl, String mimeType) {
        this.pageUrl = pageUrl;
        this.pageTitle = pageTitle;
        this.sourceType = sourceType;
        // videoUrl has no setter, so it stays fixed; SniffedMediaList uses it as the key for
        // spotting duplicates.
        this.videoUrl = videoUrl;
        this.mimeType = mimeType;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Overwrites the MIME type guessed from the URL extension when the response carries a
     * content-type header.
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public String getFileName() {
        return fileName;
    }
}
