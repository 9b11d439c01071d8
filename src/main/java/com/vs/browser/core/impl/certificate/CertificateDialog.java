package com.vs.browser.core.impl.certificate;

import android.app.Activity;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vs.browser.core.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows a page's certificate: whom it was issued to and by, its validity and, for a certificate
 * that failed, the SSL error and the URL it failed on.
 */
public class CertificateDialog {

    /**
     * @param errorCode an {@link SslError} code, or -1 when the certificate has no error
     * @param url       the URL the error happened on, or "" when there is none
     */
    public static void show(Activity activity, SslCertificate certificate, int titleRes, int errorCode, String url) {
        // Without a certificate no dialog opens.
        if (certificate == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // -1 means no error, so only codes from 0 up get a message line.
        if (errorCode >= 0) {
            text.append(activity.getString(errorMessage(errorCode))).append("\n\n");
        }
        if (!TextUtils.isEmpty(url)) {
            text.append(url).append("\n\n");
        }
        // Dates use the default locale's date style, without time of day.
        DateFormat format = DateFormat.getDateInstance();
        // A missing validity date leaves its label with an empty value.
        Date from = certificate.getValidNotBeforeDate();
        Date until = certificate.getValidNotAfterDate();
        text.append(activity.getString(R.string.cert_issued_to)).append('\n')
                .append(certificate.getIssuedTo().getDName()).append("\n\n")
                .append(activity.getString(R.string.cert_issued_by)).append('\n')
                .append(certificate.getIssuedBy().getDName()).append("\n\n")
                .append(activity.getString(R.string.cert_valid_from)).append(' ')
                .append(from == null ? "" : format.format(from)).append('\n')
                .append(activity.getString(R.string.cert_valid_until)).append(' ')
                .append(until == null ? "" : format.format(until));

        new MaterialDialog.Builder(activity)
                .title(titleRes)
                .content(text.toString())
                .positiveText(R.string.confirm)
                .show();
    }

    /**
     * Any code not listed, such as SSL_INVALID, gets the generic message.
     */
    private static int errorMessage(int errorCode) {
        switch (errorCode) {
            case SslError.SSL_NOTYETVALID:
                return R.string.cert_error_not_yet_valid;
            case SslError.SSL_EXPIRED:
                return R.string.cert_error_expired;
            case SslError.SSL_IDMISMATCH:
                return R.string.cert_error_mismatch;
            case SslError.SSL_UNTRUSTED:
                return R.string.cert_error_untrusted;
            case SslError.SSL_DATE_INVALID:
                return R.string.cert_error_date_invalid;
            default:
                return R.string.cert_error_invalid;
        }
    }
}
