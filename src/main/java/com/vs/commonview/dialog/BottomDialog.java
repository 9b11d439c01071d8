package com.vs.commonview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that shows its content view full width at the bottom of the screen.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context, int themeResId, View content) {
        super(context, themeResId);
        setContentView(content);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // Set after setContentView. The width fills the screen, the height follows the content,
        // and nothing is set when there is no window.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
