/*
 * Compact panel that adds the current page to bookmarks, speed dial or the home screen in one tap,
 * or opens the full editor. The host supplies the page through setBookmarkInfo before showing it.
 * Each click runs its action against that title, URL and favicon, then notifies the host through
 * ClickListener.onAdded. Duplicate bookmarks and speed dial entries are refused with a toast.
 */
package com.vs.browser.bookmark.addbookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litepure.browser.gp.R;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHelper;

public class QuickAddBookmarkView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives onAdded after every handled click, so the host can dismiss the panel.
     */
    public interface ClickListener {
        void onAdded();
    }

    private ClickListener mClickListener;

    /**
     * Kept from the constructor and used for the toasts and BookmarkHelper calls.
     */
    private Context mContext;
    private String mTitle;
    private String mUrl;
    private Bitmap mFavicon;

    private TextView mTitleView;
    private ImageButton mEditButton;
    private View mDivider;
    private View mAddToBookmarksLayout;
    private View mAddToBookmarksSelected;
    private View mAddToSpeedDialLayout;
    private View mAddToSpeedDialSelected;
    private View mAddToHomeLayout;

    public QuickAddBookmarkView(Context context) {
        this(context, null);
    }

    public QuickAddBookmarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The inflated layout is attached to this LinearLayout, so the child views are found on this
     * view directly.
     */
    public QuickAddBookmarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_quick_add_bookmark, this);
        mContext = context;

        mTitleView = findViewById(R.id.title);
        mEditButton = findViewById(R.id.edit_bookmark);
        mDivider = findViewById(R.id.divider);
        mAddToBookmarksLayout = findViewById(R.id.bookmark_addto_bookmark_layout);
        mAddToBookmarksSelected = findViewById(R.id.bookmark_addto_bookmark_selected);
        mAddToSpeedDialLayout = findViewById(R.id.bookmark_addto_speeddial_layout);
        mAddToSpeedDialSelected = findViewById(R.id.bookmark_addto_speeddial_selected);
        mAddToHomeLayout = findViewById(R.id.bookmark_addto_home_layout);

        mEditButton.setOnClickListener(this);
        mAddToBookmarksLayout.setOnClickListener(this);
        mAddToSpeedDialLayout.setOnClickListener(this);
        mAddToHomeLayout.setOnClickListener(this);
    }

    /**
     * Must be called before any click, since onClick reads these fields and the title view shows
     * only the title.
     */
    public void setBookmarkInfo(String title, String url, Bitmap favicon) {
        mTitle = title;
        mUrl = url;
        mFavicon = favicon;

        mTitleView.setText(title);
    }

    @Override
    public void onClick(View view) {
        if (view == mEditButton) {
            // -1 opens the editor as a new bookmark, with the page values prefilled.
            BookmarkHelper.openEditBookmark(mContext, -1, mTitle, mUrl, mFavicon);
        } else if (view == mAddToBookmarksLayout) {
            // The duplicate check runs across all bookmarks by URL. A new bookmark is saved with
            // id -1.
            boolean isBookmarked = com.vs.browser.core.db.DataManager.getInstance().isBookmarked(mUrl);
            if (isBookmarked) {
                Toast.makeText(mContext.getApplicationContext(), R.string.hint_bookmark_url_exist, Toast.LENGTH_SHORT).show();
            } else {
                BookmarkHelper.saveBookmark(mContext, -1, mTitle, mUrl, mFavicon);
            }
        } else if (view == mAddToSpeedDialLayout) {
            boolean isWebsiteExist = com.vs.browser.dataprovider.DataManager.getInstance().getPlatformInfo().isWebsiteExist(mUrl);
            if (isWebsiteExist) {
                Toast.makeText(mContext.getApplicationContext(), R.string.hint_speeddial_url_exist, Toast.LENGTH_SHORT).show();
            } else {
                BookmarkHelper.addWebsite(mContext, mTitle, mUrl);
            }
        } else if (view == mAddToHomeLayout) {
            BookmarkHelper.addShortcut(mContext, mTitle, mUrl);
        }
        // Fires after every handled click, including the edit button and taps that only showed a
        // duplicate toast.
        if (mClickListener != null) {
            mClickListener.onAdded();
        }
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Changes only the panel background and divider colour. The child rows keep their layout
     * styling.
     */
    public void setNightMode(boolean nightMode) {
        if (nightMode) {
            setBackgroundResource(R.drawable.bg_bottom_dialog_shape_night);
            mDivider.setBackgroundResource(R.color.black_262a2e);
        } else {
            setBackgroundResource(R.drawable.bg_bottom_dialog_shape);
            mDivider.setBackgroundResource(R.color.white_efefef);
        }
    }
}
