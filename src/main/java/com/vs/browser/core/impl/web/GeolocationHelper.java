/*
 * Answers a WebView geolocation request for an origin. On Android M and later, if fine location
 * permission is missing, it shows a rationale or requests the permission, and the callback is not
 * invoked here. Otherwise the stored choice for the origin decides: allow, deny, or a dialog. The
 * dialog's result can be saved through its "remember" checkbox, which starts checked.
 */
package com.vs.browser.core.impl.web;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.webkit.GeolocationPermissions;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.vs.base.log.Logger;
import com.vs.browser.core.R;
import com.vs.browser.core.db.DataManager;
import com.vs.commonview.permission.PermissionHelper;

public class GeolocationHelper {


	public static void handleGeolocation(final Activity activity,boolean isDark,
			final String origin,
			final GeolocationPermissions.Callback callback) {
		try {
			final Context context = activity.getApplicationContext();
			// Before M, the permission is granted at install time, so only the stored choice is
			// consulted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat
					.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
						Manifest.permission.ACCESS_FINE_LOCATION)) {
					//需要对权限说明原因
					PermissionHelper.showLocationRationale(activity,origin);
				} else {
					//申请权限
					ActivityCompat.requestPermissions(activity,
							new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
							PermissionHelper.REQUEST_LOCATION);
				}
			} else {
				try {
					// 1 = allowed, 2 = denied, 0 = no stored choice
					int state = DataManager.getInstance().getGeolocationState(origin);
					if (state == 1) {
						callback.invoke(origin,true,true);
					}else if (state == 2) {
						// A denial passes false for retain, so WebView does not keep it. The
						// stored state 2 answers later requests instead.
						callback.invoke(origin,false,false);
					}else if (state == 0) {
						new MaterialDialog.Builder(activity)
								.theme(isDark?Theme.DARK:Theme.LIGHT)
								.title(R.string.lbspermistitle)
								.content(String.format(activity.getString(R.string.lbspermisinfo),
										origin))
								.positiveText(R.string.allow)
								.negativeText(R.string.deny)
								.checkBoxPromptRes(R.string.remember_my_choice, true, null)
								.onAny(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog,
											DialogAction which) {
										// The third invoke argument true lets WebView remember
										// the grant for this origin for the session.
										if (which == DialogAction.POSITIVE) {
											callback.invoke(origin,true,true);
											// The choice is saved only when the checkbox is still
											// checked. Otherwise the same origin is asked again
											// next time.
											if (dialog.isPromptCheckBoxChecked()) {
												DataManager.getInstance()
														.updateGeolocation(
																origin,
																true);
											}
										}else if (which == DialogAction.NEGATIVE) {
											callback.invoke(origin,false,false);
											if (dialog.isPromptCheckBoxChecked()) {
												DataManager.getInstance()
														.updateGeolocation(
																origin,
																false);
											}
										}
									}
								})
								.show();
					}
				} catch (Exception e) {
					// If the lookup or the dialog fails, the failure is logged and the callback is
					// never invoked.
					Logger.log("handleGeolocation errorpage=%s",e.toString());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
