/*
 * Checks, under Robolectric, how DownloadChecker.generateFileName picks a download's name from the
 * URL, the Content-Disposition header and the MIME type, trying them in that order.
 */
package com.vs.browser.downloadprovider.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadCheckerTest {

    @Test
    public void fileNameComesFromDispositionThenUrlThenMimeType() {
        // A header filename beats the URL, and its directory part is dropped.
        assertEquals("a.pdf", DownloadChecker.generateFileName("http://h/x/b.bin", "attachment; filename=\"dir/a.pdf\"", "application/pdf"));
        // Without a header the name comes from the URL path, with the query cut off and the
        // extension lowercased.
        assertEquals("Report.pdf", DownloadChecker.generateFileName("http://h/x/Report.PDF?q=1", null, null));
        assertEquals("downloadfile.bin", DownloadChecker.generateFileName("http://h/x/", null, null));
        // A known MIME type replaces everything after the first dot, so a.tar.gz gives a.gz.
        assertEquals("a.gz", DownloadChecker.generateFileName("http://h/a.tar.gz", null, "application/x-gzip"));
        // An unquoted filename ends at the next semicolon.
        assertEquals("report.pdf", DownloadChecker.generateFileName("http://h/get", "attachment; filename=report.pdf; size=1234", "application/octet-stream"));
    }
}
