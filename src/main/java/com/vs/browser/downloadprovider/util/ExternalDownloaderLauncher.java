/*
 * Detects four specific downloader apps by package name and opens a URL in one of them through an
 * explicit ACTION_VIEW intent. hasExternalDownloader() fills static flags once per process, and
 * launch() reads those flags, so the check has to run before a launch for a target to be chosen.
 */
package com.vs.browser.downloadprovider.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vs.base.util.RegionUtils;

public class ExternalDownloaderLauncher {

    /**
     * Set on the first check and never cleared, so apps installed or removed later in the process
     * are not seen.
     */
    private static boolean checked = false;
    private static boolean hasAdm = false;
    private static boolean hasAdmPay = false;
    private static boolean hasIdm = false;
    private static boolean hasIdmPlus = false;

    public static boolean hasExternalDownloader(Context context) {

        if (!checked) {
            hasAdm = RegionUtils.isAppInstalled(context, "com.dv.adm");
            hasAdmPay = RegionUtils.isAppInstalled(context, "com.dv.adm.pay");
            hasIdm = RegionUtils.isAppInstalled(context, "idm.internet.download.manager");
            hasIdmPlus = RegionUtils.isAppInstalled(context, "idm.internet.download.manager.plus");
            checked = true;
        }

        // True when at least one of the four packages is installed.
        return hasAdm || hasAdmPay || hasIdm || hasIdmPlus;
    }

    /**
     * setClassName replaces any earlier target, so when the first two packages are both present
     * the second one is used. With no flags set, the intent stays implicit. Returns false only
     * when something in the try block throws, such as startActivity finding no handler.
     */
    public static boolean launch(Context context, String url) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (hasAdm) {
                intent.setClassName("com.dv.adm",
                        "com.dv.adm.AEditor");
            }
            if (hasAdmPay) {
                intent.setClassName("com.dv.adm.pay",
                        "com.dv.adm.pay.AEditor");
            } else if(hasIdm){
                intent.setClassName("idm.internet.download.manager",
                        "idm.internet.download.manager.Downloader");
            }else if(hasIdmPlus){
                intent.setClassName("idm.internet.download.manager.plus",
                        "idm.internet.download.manager.Downloader");
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // An empty URL sends the intent with no data.
            if(!TextUtils.isEmpty(url)) {
                intent.setData(Uri.parse(url));
            }

            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
