/*
 * File utilities for downloads: extracting extensions, making collision-free names, passing
 * finished files to the media scanner and to viewer apps, and mapping extensions to icons.
 * getUniqueFileName and uniqueFileNameInDownloadDir share one numbering scheme; the second reads
 * the folder from Settings and is the one DownloadDialog uses before starting a task.
 */
package com.vs.browser.downloadprovider.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.litepure.browser.gp.R;
import com.vs.base.util.FileUtils;
import com.vs.base.util.ProviderUtils;
import com.vs.browser.downloadprovider.settings.Settings;

import java.io.File;

public class DownloadHelper {

    /**
     * Returns the text after the last dot. With no dot, or a dot as the last character, the whole
     * input comes back: "readme" gives "readme", "a." gives "a.", and null gives null.
     */
    public static String getExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            if (i > -1 && i < fileName.length() - 1) {
                return fileName.substring(i + 1);
            }
        }
        return fileName;
    }

    /**
     * If "a.pdf" exists, "a(1).pdf" through "a(99).pdf" are tried in order and the first free one
     * is returned. Empty inputs, a name that doesn't exist yet, all 99 taken, or an exception all
     * return fileName unchanged.
     */
    public static String getUniqueFileName(String saveDir, String fileName) {
        try {
            if (TextUtils.isEmpty(saveDir) || TextUtils.isEmpty(fileName)) {
                return fileName;
            }
            if (!saveDir.endsWith("/")) {
                // A separator is added so "dir" and "dir/" build the same path.
                saveDir += "/";
            }

            if (new File(saveDir + fileName).exists()) {
                String baseName = FileUtils.getBaseName(fileName);
                String extension = FileUtils.getExtension(fileName);

                for (int i = 1; i < 100; i++) {
                    String path = baseName + "(" + i + ")" + (extension.isEmpty() ? "" : "." + extension);
                    if (!FileUtils.exists(saveDir + path)) {
                        return path;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return fileName;
    }

    public static void scanMediaFile(Context context, File file) {
        try {
            // A media scan broadcast for this single file; failures are only logged.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        // Returns silently when the path is empty or the file is gone.
        if (!file.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // For a path with no extension, getExtension returns the whole path, and the MIME lookup
        // then finds no type.
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(filePath));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, ProviderUtils.getFileProviderAuthority(context), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, mimetype);
        } else {
            intent.setDataAndType(Uri.fromFile(file), mimetype);
        }

        // Logs the failure when no app can open the file.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playVideo(Context context, String url, String mimeType)
    {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse(url), "video/*");
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static int getFileIconRes(String fileName) {
        // Matching ignores case; names with no listed extension, including names with no dot, get
        // the unknown-file icon.
        String extension = getExtension(fileName);
        if (!TextUtils.isEmpty(extension)) {
            if (extension.equalsIgnoreCase("apk")) {
                return R.drawable.ic_file_apk;
            } else if (extension.equalsIgnoreCase("avi") ||
                    extension.equalsIgnoreCase("mp4") ||
                    extension.equalsIgnoreCase("wmv") ||
                    extension.equalsIgnoreCase("3gp")) {
                return R.drawable.ic_file_video;
            } else if (extension.equalsIgnoreCase("mp3") ||
                    extension.equalsIgnoreCase("wav") ||
                    extension.equalsIgnoreCase("amr") ||
                    extension.equalsIgnoreCase("ape")) {
                return R.drawable.ic_file_music;
            } else if (extension.equalsIgnoreCase("jpg") ||
                    extension.equalsIgnoreCase("jpeg") ||
                    extension.equalsIgnoreCase("png") ||
                    extension.equalsIgnoreCase("gif")) {
                return R.drawable.ic_file_pic;
            } else if (extension.equalsIgnoreCase("doc") ||
                    extension.equalsIgnoreCase("txt") ||
                    extension.equalsIgnoreCase("docx")) {
                return R.drawable.ic_file_doc;
            } else if (extension.equalsIgnoreCase("rar") ||
                    extension.equalsIgnoreCase("zip")) {
                return R.drawable.ic_file_zip;
            }
        }
        return R.drawable.ic_file_unkown;
    }

    /**
     * Like getUniqueFileName, but uses the download folder from Settings. Any error returns the name
     * unchanged.
     */
    public static String uniqueFileNameInDownloadDir(String filename) {
        // Same numbering as getUniqueFileName: "a.pdf" present gives "a(1).pdf", and so on up to
        // "a(99).pdf"; if all are taken, the name comes back unchanged.
        try{
            String saveDir = Settings.getInstance().getDownloadPath();
            if(!saveDir.endsWith("/"))
            {
                saveDir += "/";
            }

            if (new File(saveDir + filename).exists()) {
                String baseName = FileUtils.getBaseName(filename);
                String extension = FileUtils.getExtension(filename);

                for (int i = 1; i < 100; i++) {
                    String path = baseName + "(" + i + ")" + (extension.isEmpty() ? "" : "." + extension);
                    if (!FileUtils.exists(saveDir + path)) {
                        return path;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return filename;
    }

}
