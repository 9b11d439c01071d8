/*
 * Builds the long-press menu from what a ContextMenuInfo holds, shows it as a MaterialDialog list
 * placed near the press point, and passes the chosen entry to ContextMenuCallbacks. show collects
 * the applicable action codes in display order and turns them into labels. It keeps that same list
 * so that run can map a tapped position back to its action.
 */
package com.vs.browser.core.impl.contextmenu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.vs.browser.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu of a page: link actions (open in a new or background tab, copy, share),
 * image actions (save, copy its address) and, with ad blocking on, "mark as ad".
 */
public class ContextMenuDialog {
    /**
     * Each action code is also its index into LABELS, so the two must stay in the same order.
     */
    private static final int OPEN_NEW_TAB = 0;
    private static final int OPEN_BACKGROUND = 1;
    private static final int COPY_LINK = 2;
    private static final int SHARE_LINK = 3;
    private static final int SAVE_IMAGE = 4;
    private static final int COPY_IMAGE_LINK = 5;
    private static final int MARK_AD = 6;

    private static final int[] LABELS = {
            R.string.ctx_open_in_new_tab, R.string.ctx_open_in_background, R.string.ctx_copy_link,
            R.string.ctx_share_link, R.string.ctx_save_image,
            R.string.ctx_copy_image_link, R.string.ctx_mark_ad};

    private final Activity activity;
    private final ContextMenuInfo info;
    private final ContextMenuCallbacks callbacks;

    public ContextMenuDialog(Activity activity, ContextMenuInfo info, ContextMenuCallbacks callbacks) {
        this.activity = activity;
        this.info = info;
        this.callbacks = callbacks;
    }

    /**
     * Shows the menu with its top-left corner at (x, y) of the anchor view.
     */
    public void show(View anchor, boolean nightMode, int x, int y, boolean adBlockEnabled) {
        // Holds the action codes in menu order, and the item callback looks the tapped position up
        // here. An image without a link, with ad blocking on, gives SAVE_IMAGE, COPY_IMAGE_LINK
        // and MARK_AD, so position 2 runs MARK_AD.
        final List<Integer> actions = new ArrayList<>();
        if (!TextUtils.isEmpty(info.getLinkUrl())) {
            actions.add(OPEN_NEW_TAB);
            actions.add(OPEN_BACKGROUND);
            actions.add(COPY_LINK);
            actions.add(SHARE_LINK);
        }
        // Image actions need both the image type and a non-empty image URL; a link around the
        // image adds the link actions as well.
        if (info.getType() == ContextMenuInfo.TYPE_IMAGE && !TextUtils.isEmpty(info.getImageUrl())) {
            actions.add(SAVE_IMAGE);
            actions.add(COPY_IMAGE_LINK);
        }
        if (adBlockEnabled) {
            actions.add(MARK_AD);
        }
        // When nothing applies, such as a press on neither a link nor an image with ad blocking
        // off, no dialog is shown.
        if (actions.isEmpty()) {
            return;
        }
        List<String> items = new ArrayList<>();
        for (int action : actions) {
            items.add(activity.getString(LABELS[action]));
        }

        // The dialog is built but not yet shown, so that its window position can be set first.
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .theme(nightMode ? Theme.DARK : Theme.LIGHT)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        run(actions.get(position));
                    }
                })
                .build();
        Window window = dialog.getWindow();
        if (window != null && anchor != null) {
            int[] origin = new int[2];
            anchor.getLocationOnScreen(origin);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            // The press offsets are added to the anchor's screen position; an anchor at (0, 200)
            // and a press at (50, 30) put the menu's top-left corner at (50, 230).
            params.x = origin[0] + x;
            params.y = origin[1] + y;
            window.setAttributes(params);
        }
        dialog.show();
    }

    private void run(int action) {
        switch (action) {
            case OPEN_NEW_TAB:
                callbacks.openInNewTab(info.getLinkUrl());
                break;
            case OPEN_BACKGROUND:
                callbacks.openInBackground(info.getLinkUrl());
                break;
            case COPY_LINK:
                callbacks.copyLink(info.getLinkUrl());
                break;
            case SHARE_LINK:
                callbacks.share(info.getLinkTitle(), info.getLinkUrl());
                break;
            case SAVE_IMAGE:
                callbacks.saveImage(info.getImageUrl(), info.getPageUrl());
                break;
            case COPY_IMAGE_LINK:
                callbacks.copyLink(info.getImageUrl());
                break;
            case MARK_AD:
                // Both URLs are passed as they are; either may be empty when only a link or only
                // an image was pressed.
                callbacks.markAd(info.getLinkUrl(), info.getImageUrl());
                break;
        }
    }
}
