/*
 * Shows a dialog that asks for HTTP authentication credentials and passes the answer to the
 * AuthRequest. The title joins the prompt text, host and realm, for example "<title> example.com
 * Secure Area". Confirm sends the two field values to proceed and cancel calls cancel; both then
 * dismiss the dialog themselves.
 */
package com.vs.browser.core.impl.httpauth;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.vs.browser.core.R;
import com.vs.browser.core.apis.AuthRequest;
import com.vs.base.log.Logger;

/**
 * 用户登陆信息提或显示框
 */
public class HttpAuthDialog {
    /**
     * 显示用户登陆信息提或显示框
     */
    public static void show(final Activity activity, final AuthRequest authRequest, final boolean nightMode) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.dlg_httpauth, null);
            final EditText usernameField = view.findViewById(R.id.et_username);
            final EditText passwordField = view.findViewById(R.id.et_password);
            StringBuilder title = new StringBuilder(activity.getString(R.string.http_auth_title));
            title.append(" ").append(authRequest.getHost()).append(" ").append(authRequest.getRealm());
            new MaterialDialog.Builder(activity)
                    .theme(nightMode ? Theme.DARK : Theme.LIGHT)
                    .title(title.toString())
                    .customView(view, false)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .cancelable(true)
                    .autoDismiss(false)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dlg, DialogAction which) {
                            // Any button other than positive or negative does nothing and leaves
                            // the dialog open.
                            if (which == DialogAction.POSITIVE) {
                                authRequest.proceed(usernameField.getText().toString(), passwordField.getText().toString());
                                dlg.dismiss();
                            } else if (which == DialogAction.NEGATIVE){
                                authRequest.cancel();
                                dlg.dismiss();
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            // Failures while building or showing the dialog are only logged.
            Logger.error("handleHttpAuth errorpage=%s", e.toString());
        }
    }
}
