package com.vs.commonview.dialog;

import android.content.Context;
import android.view.View;

/**
 * The same bottom dialog as {@link BottomDialog}, under the name the bookmark code uses.
 */
public class BottomViewDialog extends BottomDialog {

    public BottomViewDialog(Context context, int themeResId, View content) {
        super(context, themeResId, content);
    }
}
