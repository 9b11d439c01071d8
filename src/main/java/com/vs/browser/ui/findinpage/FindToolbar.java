/*
 * Runs find-in-page against one tab at a time. show binds the current tab and registers this bar
 * as its FindListener, so match results come back to onFindResultReceived and onFindAllResult,
 * which update the count. The text watcher searches on every edit, and an empty query clears the
 * matches. hide clears the matches, unregisters and unbinds the tab, and hides the keyboard.
 * setTabModelSelector must be called before show, because show reads it without a null check. The
 * observer hears each show and hide.
 */
package com.vs.browser.ui.findinpage;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litepure.browser.gp.R;
import com.vs.browser.core.apis.FindListener;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabManager;

/**
 * The find-in-page bar: the typed text is searched in the current tab as it changes, the match
 * count shows as "current/total", previous/next move between matches and close clears them.
 */
public class FindToolbar extends LinearLayout implements FindListener {
    private EditText queryView;
    private TextView countView;
    /**
     * Supplies the current tab when show runs.
     */
    private TabManager tabModelSelector;
    private FindInPageObserver observer;
    /** The tab being searched while the bar is shown. */
    private Tab tab;

    public FindToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        queryView = findViewById(R.id.find_query);
        countView = findViewById(R.id.find_count);

        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, including deletions, so the search follows each keystroke.
                // Before show has bound a tab, find returns at once.
                find(s.toString());
            }
        });
        findViewById(R.id.find_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findNext(false);
            }
        });
        findViewById(R.id.find_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findNext(true);
            }
        });
        findViewById(R.id.find_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void setTabModelSelector(TabManager tabModelSelector) {
        this.tabModelSelector = tabModelSelector;
    }

    public void setActionModeCallbackForTextEdit(ActionMode.Callback callback) {
        // A null callback is ignored, so the field keeps whatever selection menu it already had.
        if (callback != null) {
            queryView.setCustomSelectionActionModeCallback(callback);
        }
    }

    public void setObserver(FindInPageObserver observer) {
        this.observer = observer;
    }

    /**
     * Opens the bar on the current tab, with the keyboard, and searches any text left from before.
     */
    public void show() {
        // The tab is captured once. The bar keeps searching this tab until hide, even if another
        // tab becomes current.
        tab = tabModelSelector.getCurrentTab();
        if (tab == null) {
            return;
        }
        // Registered before the first find, so its result reaches this bar.
        tab.setFindListener(this);
        setVisibility(VISIBLE);
        queryView.requestFocus();
        getInputMethodManager().showSoftInput(queryView, InputMethodManager.SHOW_IMPLICIT);
        // hide never clears the text field, so text left from a previous search is searched again
        // at once.
        find(queryView.getText().toString());
        if (observer != null) {
            observer.onShow();
        }
    }

    /**
     * Closes the bar and clears the highlighted matches.
     */
    public void hide() {
        if (tab != null) {
            // Matches are cleared while the listener is still set. The listener is then dropped so
            // later results no longer reach this bar.
            tab.clearFindMatches();
            tab.setFindListener(null);
            tab = null;
        }
        // The keyboard is hidden even when no tab was bound, for example after show returned
        // early.
        getInputMethodManager().hideSoftInputFromWindow(queryView.getWindowToken(), 0);
        setVisibility(GONE);
        if (observer != null) {
            observer.onHide();
        }
    }

    private void find(String text) {
        if (tab == null) {
            return;
        }
        // An empty query clears the highlights and the count instead of searching for an empty
        // string.
        if (text.isEmpty()) {
            tab.clearFindMatches();
            countView.setText(null);
        } else {
            tab.findString(text);
        }
    }

    private void findNext(boolean forward) {
        // Ignored while the query is empty. The keyboard is hidden so it does not cover the match
        // being moved to.
        if (tab != null && queryView.length() > 0) {
            getInputMethodManager().hideSoftInputFromWindow(queryView.getWindowToken(), 0);
            tab.findNext(forward);
        }
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        // The ordinal is zero-based, so ordinal 0 of 5 matches shows "1/5". No matches shows
        // "0/0".
        int current = numberOfMatches > 0 ? activeMatchOrdinal + 1 : 0;
        countView.setText(current + "/" + numberOfMatches);
    }

    @Override
    public void onFindAllResult(int count) {
        // A count of 3 shows "1/3". A count of 0 shows "0/0".
        countView.setText((count > 0 ? 1 : 0) + "/" + count);
    }
}
