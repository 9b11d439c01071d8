package com.vs.browser.ui.toolbar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.litepure.browser.gp.R;
import com.vs.browser.base.view.ToolbarProgressBar;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.ui.homeview.BrowserDelegate;

/**
 * The top bar: shows the current tab's title (or URL) and its load progress. A tap on the title
 * opens the search panel with the tab's URL.
 */
public class Toolbar extends FrameLayout {
    /** URL of the native home page; it is shown as the empty box with its hint. */
    private static final String HOME_URL = "v://newtab/";

    private TextView titleView;
    private ToolbarProgressBar progressBar;
    private BrowserDelegate delegate;
    /**
     * Handed to the search panel; null on the home page or when there is no tab.
     */
    private String url;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views exist only after inflation, so setNightMode, updateTab and setProgress must not
        // run before this.
        titleView = findViewById(R.id.toolbar_title);
        progressBar = findViewById(R.id.toolbar_progress);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    // url is null on the home page.
                    delegate.showSearchInputView(url);
                }
            }
        });
    }

    public void setDelegate(BrowserDelegate delegate) {
        this.delegate = delegate;
    }

    public void setNightMode(boolean nightMode) {
        setBackgroundResource(nightMode ? R.drawable.ck : R.drawable.cj);
        titleView.setTextColor(ContextCompat.getColor(getContext(),
                nightMode ? R.color.shell_text_night : R.color.shell_text_day));
        progressBar.setNightMode(nightMode);
    }

    /**
     * Shows the tab's title, or its URL while it has no title; the home page shows the hint.
     */
    public void updateTab(Tab tab) {
        // The home page and a missing tab both give null, which clears the text so the hint shows.
        url = tab == null || HOME_URL.equals(tab.getUrl()) ? null : tab.getUrl();
        if (url == null) {
            titleView.setText(null);
        } else {
            String title = tab.getTitle();
            // A page whose title is still empty shows its URL instead.
            titleView.setText(TextUtils.isEmpty(title) ? url : title);
        }
    }

    /**
     * Progress below 100 shows the bar; 100 hides it.
     */
    public void setProgress(int progress) {
        // Values from 100 up hide the bar; lower ones restart its animation and pass the value on.
        if (progress >= 100) {
            progressBar.hide();
        } else {
            progressBar.startAnimation();
            progressBar.completeProgress(progress);
        }
    }
}
