/*
 * Derives a download's file name from the Content-Disposition header, then from the URL path, then
 * from a fixed fallback, and then fixes up its extension from the MIME type.
 * parseDispositionFileName tries three patterns in turn and base64-decodes an encoded word.
 * generateFileName percent-decodes the name, drops directory parts and the query string, and picks
 * an extension from the platform MimeTypeMap or, when that fails or the extension is too long,
 * from the table in getExtensionFromMime. Two small URL predicates sit alongside.
 */
package com.vs.browser.downloadprovider.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadChecker {
    /**
     * Matches an encoded word "=?charset?format?text?=" at the end of the value; groups 1–3 are
     * charset, encoding letter and payload.
     */
    private static final Pattern PATTERN_ENCODED_WORD = Pattern.compile("=\\?([^\\?]+)\\?([^\\?]+)\\?([^\\?]+)\\?=$", Pattern.CASE_INSENSITIVE);
    /**
     * The filename must be the last parameter and may be quoted; an unquoted one ends at ';'. The
     * \1 backreference requires a closing quote only when an opening one was present.
     */
    private static final Pattern PATTERN_ATTACHMENT_END = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)((?<=\")[^\"]*|[^\";]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);
    /**
     * Same filename capture as PATTERN_ATTACHMENT_END, but it also allows trailing parameters
     * after the filename, which group 3 absorbs.
     */
    private static final Pattern PATTERN_ATTACHMENT = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)((?<=\")[^\"]*|[^\";]*)\\1\\s*(.*)$", Pattern.CASE_INSENSITIVE);
    /**
     * The same filename capture for "inline" dispositions, tried only after both attachment
     * patterns fail.
     */
    private static final Pattern PATTERN_INLINE = Pattern.compile("inline;\\s*filename\\s*=\\s*(\"?)((?<=\")[^\"]*|[^\";]*)\\1\\s*(.*)$", Pattern.CASE_INSENSITIVE);

    public static final String generateFileName(String url, String contentDisposition, String mimetype) {
        String fileName = null;

        if (contentDisposition != null) {
            fileName = parseDispositionFileName(contentDisposition);

            if (fileName != null) {
                // Percent-decodes and keeps only the text after the last '/', so "a%2Fb.pdf"
                // becomes "b.pdf".
                fileName = Uri.decode(fileName);
                int index = fileName.lastIndexOf('/') + 1;
                if (index > 0) {
                    fileName = fileName.substring(index);
                }
            }
        }

        if (fileName == null) {
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null) {
                int queryIndex = decodedUrl.indexOf('?');
                // The query is cut only when '?' is past index 0.
                if (queryIndex > 0) {
                    decodedUrl = decodedUrl.substring(0, queryIndex);
                }
                // A URL ending in '/' yields no name, and the fixed fallback is used.
                if (!decodedUrl.endsWith("/")) {
                    int index = decodedUrl.lastIndexOf('/') + 1;
                    if (index > 0) {
                        fileName = decodedUrl.substring(index);
                    }
                }
            }
        }

        if (fileName == null) {
            fileName = "downloadfile";
        }

        String extension = null;
        // Uses the first dot, so "archive.tar.gz" gives the candidate extension ".tar.gz".
        int dotIndex = fileName.indexOf('.');
        if (dotIndex < 0) {
            // With no dot, MimeTypeMap is tried first, then the local table; a null MIME type
            // gives ".bin". The table may return "", and the name then gets no extension.
            if (extension == null && mimetype != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
                if (extension != null) {
                    extension = "." + extension;
                }
            }
            if (extension == null) {
                if (mimetype != null) {
                    extension = getExtensionFromMime(mimetype);
                } else {
                    extension = ".bin";
                }
            }
        } else {
            if (extension == null) {
                extension = fileName.substring(dotIndex);
            }
            // A candidate longer than 5 characters, dot included, is replaced from the MIME table.
            // For "archive.tar.gz" with application/x-gzip this gives "archive.gz"; with a null
            // MIME type the table returns "", the name is not cut, and "archive.tar.gz" is kept.
            if (extension != null && extension.length() > 5) {
                extension = getExtensionFromMime(mimetype);
            }
            if (!TextUtils.isEmpty(extension)) {
                fileName = fileName.substring(0, dotIndex);
            }
        }

        // Only the extension is lowercased; the base name keeps its case.
        fileName += extension.toLowerCase();
        // A second decode and strip, so a '/' produced by decoding never reaches the file path.
        fileName = Uri.decode(fileName);
        int separatorIndex = fileName.lastIndexOf('/') + 1;
        if (separatorIndex > 0) {
            fileName = fileName.substring(separatorIndex);
        }
        // Empty names and "." or ".." fall back to the fixed name.
        if (TextUtils.isEmpty(fileName) || fileName.equals(".") || fileName.equals("..")) {
            fileName = "downloadfile";
        }

        return fileName;
    }

    public static boolean isValidUrl(String url) {
        // The "http" prefix test also accepts "https" URLs.
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    public static boolean isDownloadable(String url) { return !TextUtils.isEmpty(url); }

    /**
     * The MIME type is lowercased first; null gives "". The text, image, audio and video families
     * have defaults (.txt, .jpg, .mp3, .mp4), while unlisted application, flv-application and
     * message types give "".
     */
    private static String getExtensionFromMime(String mimeType) {
        String extension = "";
        if (mimeType == null) {
            return extension;
        }
        mimeType = mimeType.toLowerCase(Locale.ROOT);

        if (mimeType.startsWith("text/")) {
            if (mimeType.equalsIgnoreCase("text/html")) {
                extension = ".html";
            } else {
                extension = ".txt";
            }
        } else if (mimeType.startsWith("image/")) {
            if (mimeType.equalsIgnoreCase("image/bmp")) {
                extension = ".bmp";
            } else if (mimeType.equalsIgnoreCase("image/jpeg")) {
                extension = ".jpg";
            } else if (mimeType.equalsIgnoreCase("image/png")) {
                extension = ".png";
            } else if (mimeType.equalsIgnoreCase("image/tiff")) {
                extension = ".tif";
            } else if (mimeType.equalsIgnoreCase("image/gif")) {
                extension = ".gif";
            } else {
                extension = ".jpg";
            }
        } else if (mimeType.startsWith("audio/")) {
            if (mimeType.equalsIgnoreCase("audio/mpeg")) {
                extension = ".mp3";
            } else if (mimeType.equalsIgnoreCase("audio/ogg")) {
                extension = ".ogg";
            } else {
                extension = ".mp3";
            }
        } else if (mimeType.startsWith("video/")) {
            if (mimeType.equalsIgnoreCase("video/3gpp")) {
                extension = ".3gp";
            } else if (mimeType.equalsIgnoreCase("video/mp4")) {
                extension = ".mp4";
            } else if (mimeType.equalsIgnoreCase("video/mpeg")) {
                extension = ".mpg";
            } else if (mimeType.equalsIgnoreCase("video/vnd.rn-realvideo")) {
                extension = ".rv";
            } else if (mimeType.equalsIgnoreCase("video/x-msvideo")) {
                extension = ".avi";
            } else {
                extension = ".mp4";
            }
        } else if (mimeType.startsWith("application/")) {
            if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                extension = ".docx";
            } else if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                extension = ".pptx";
            } else if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                extension = ".xlsx";
            } else if (mimeType.equalsIgnoreCase("application/vnd.ms-excel")) {
                extension = ".xls";
            } else if (mimeType.equalsIgnoreCase("application/msword")) {
                extension = ".doc";
            } else if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint")) {
                extension = ".ppt";
            } else if (mimeType.equalsIgnoreCase("application/x-gzip")) {
                extension = ".gz";
            } else if (mimeType.equalsIgnoreCase("application/rtf")) {
                extension = ".rtf";
            } else if (mimeType.equalsIgnoreCase("application/x-tar")) {
                extension = ".tar";
            } else if (mimeType.equalsIgnoreCase("application/x-compressed")) {
                extension = ".tgz";
            } else if (mimeType.equalsIgnoreCase("application/vnd.ms-works")) {
                extension = ".wps";
            } else if (mimeType.equalsIgnoreCase("application/zip")) {
                extension = ".zip";
            } else if (mimeType.equalsIgnoreCase("application/json")) {
                extension = ".json";
            } else if (mimeType.equalsIgnoreCase("application/xml")) {
                extension = ".xml";
            } else if (mimeType.equalsIgnoreCase("application/java-archive")) {
                extension = ".jar";
            } else if (mimeType.equalsIgnoreCase("application/pdf")) {
                extension = ".pdf";
            }
        } else if (mimeType.startsWith("flv-application/")) {
            if (mimeType.equalsIgnoreCase("flv-application/octet-stream")) {
                extension = ".flv";
            }
        } else if (mimeType.startsWith("message/")) {
            if (mimeType.equalsIgnoreCase("message/rfc822")) {
                extension = ".mht";
            }
        }

        return extension;
    }

    /**
     * Only the "B" (base64) form is decoded, into a String built with the platform default
     * charset; any other form, or a value that is not an encoded word, is returned unchanged.
     */
    private static String decodeEncodedWord(String encodeWord) {
        Matcher matcher = PATTERN_ENCODED_WORD.matcher(encodeWord);
        if (!matcher.find()) {
            return encodeWord;
        }

        String charset = matcher.group(1);
        String format = matcher.group(2);
        String text = matcher.group(3);

        String value = encodeWord;
        if (format != null && format.equalsIgnoreCase("B")) {
            value = new String(Base64.decode(text, Base64.DEFAULT));
        } else {
            value = encodeWord;
        }

        return value;
    }

    /**
     * The end-anchored attachment pattern goes first, then the looser attachment pattern, then
     * inline. Any exception, like no match, returns null, so the caller falls back to the URL.
     */
    static String parseDispositionFileName(String contentDisposition) {
        try {
            Matcher endMatcher = PATTERN_ATTACHMENT_END.matcher(contentDisposition);
            if (endMatcher.find()) {
                return decodeEncodedWord(endMatcher.group(2));
            }

            Matcher matcher = PATTERN_ATTACHMENT.matcher(contentDisposition);
            if (matcher.find()) {
                return decodeEncodedWord(matcher.group(2));
            }

            matcher = PATTERN_INLINE.matcher(contentDisposition);
            if (matcher.find()) {
                return decodeEncodedWord(matcher.group(2));
            }
        } catch (Exception e) {
        }

        return null;
    }

}
