/*
 * Screen for editing one home website tile's name, URL and background colour. startActivity packs
 * the tile's fields into the Intent. onCreate binds the views, wires the clicks, fills the fields
 * from those extras and then styles the screen for night, default or custom theme. Tapping the
 * title closes without saving. Tapping done validates the name, the URL and, when its field is
 * visible, the colour, then updates the database row by id, posts an event on the shared EventBus
 * and finishes. The colour field is filled through a picker dialog that writes a #RRGGBB string
 * back into it.
 */
package com.vs.browser.ui.homeview.website;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.pure.browser.res.R;
import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.base.util.StatusBarHelper;
import com.vs.common.util.UrlUtils;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.theme.ThemeColorUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class WebsiteEditActivity extends BaseSwipeBackActivity implements View.OnClickListener
{
    private View mRootView;
    private View mToolbar;
    private TextView mTitle;
    private TextView mDone;
    /**
     * Read once in onCreate from settings.
     */
    private boolean mNightMode;
    private AppCompatEditText mNameEdit;
    private AppCompatEditText mUrlEdit;
    private TextView mEditColorHint;
    private TextView mColorEdit;

    /**
     * Row id to update; -1 when the Intent carries no id extra.
     */
    private long mWebsiteId;
    private String mWebsiteTitle;
    private String mWebsiteUrl;
    private String mWebsiteBgColor;
    private String mWebsiteIconUrl;

    /**
     * Requires initViews to have run, since it attaches listeners to the views that method looks
     * up.
     */
    private void initEvents()
    {
        mTitle.setOnClickListener(this);
        mDone.setOnClickListener(this);
        // Tapping the colour field opens the picker, which seeds itself from the field and writes
        // its result back into it.
        mColorEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showColorPickerDialog();
            }
        });
    }

    /**
     * The extra keys must match those written in startActivity. A missing string extra is null,
     * and setText(null) shows an empty field.
     */
    private void initIntentData(Intent intent)
    {
        mWebsiteId = intent.getLongExtra("id", -1);
        mWebsiteTitle = intent.getStringExtra("title");
        mWebsiteUrl = intent.getStringExtra("url");
        mWebsiteBgColor = intent.getStringExtra("bgColor");
        mWebsiteIconUrl = intent.getStringExtra("iconUrl");

        mNameEdit.setText(mWebsiteTitle);
        mUrlEdit.setText(mWebsiteUrl);
        mColorEdit.setText(mWebsiteBgColor);
    }

    /**
     * The toolbar title doubles as the close control (see onClick), and done is made visible to
     * serve as the confirm button.
     */
    private void initViews()
    {
        mRootView = findViewById(R.id.root_layout);
        mToolbar = findViewById(R.id.toolbar);

        mTitle = findViewById(R.id.title);
        mDone = findViewById(R.id.done);
        mDone.setVisibility(View.VISIBLE);

        mTitle.setText(R.string.edit);
        mDone.setText(R.string.confirm);

        mNameEdit = findViewById(R.id.edittext_name);
        mUrlEdit = findViewById(R.id.edittext_url);
        mEditColorHint = findViewById(R.id.edit_color_hint);
        mEditColorHint.setText(getString(R.string.bookmark_hint_color) + ":");
        mColorEdit = findViewById(R.id.edittext_color);
    }

    /**
     * Night mode uses fixed dark resources. In day mode, a missing, default or user-added theme
     * uses the plain resources. Any other theme takes its status-bar colour, toolbar colour and
     * background drawable from ThemeInfo, with themed edit boxes.
     */
    private void setNightMode(boolean nightMode)
    {
        StatusBarHelper.setStatusBarNightMode(this, nightMode);

        if (nightMode)
        {
            StatusBarHelper.setStatusBarNightMode(this, true);
            mRootView.setBackgroundResource(R.color.content_bg_night);
            mToolbar.setBackgroundResource(R.drawable.toolbar_bg_night);

            mNameEdit.setBackgroundResource(R.drawable.bg_editbox_shape_night);
            mUrlEdit.setBackgroundResource(R.drawable.bg_editbox_shape_night);
            mColorEdit.setBackgroundResource(R.drawable.bg_editbox_shape_night);
        }
        else
        {
            ThemeInfo info = DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (info == null || info.isDefault() || info.getUserAdd())
            {
                StatusBarHelper.setStatusBarNightMode(this, false);
                mRootView.setBackgroundResource(R.color.content_bg);
                mToolbar.setBackgroundResource(R.drawable.toolbar_bg);
                mNameEdit.setBackgroundResource(R.drawable.bg_editbox_shape);
                mUrlEdit.setBackgroundResource(R.drawable.bg_editbox_shape);
                mColorEdit.setBackgroundResource(R.drawable.bg_editbox_shape);
            }
            else
            {
                StatusBarHelper.setStatusBarColor(this, false, info.getStatusBarColor());
                mToolbar.setBackgroundColor(info.getToolbarColor());
                mRootView.setBackground(info.getThemeDrawable(mContext));

                mNameEdit.setBackgroundResource(R.drawable.bg_editbox_shape_theme);
                mUrlEdit.setBackgroundResource(R.drawable.bg_editbox_shape_theme);
                mColorEdit.setBackgroundResource(R.drawable.bg_editbox_shape_theme);
            }
        }
    }

    /**
     * Opens the picker preset to the colour currently typed in the field.
     */
    private void showColorPickerDialog()
    {
        // White is used when the text is not a colour Color.parseColor accepts, such as an empty
        // field.
        int color = Color.WHITE;
        try
        {
            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
            // IllegalArgumentException for other text.
            color = Color.parseColor(mColorEdit.getText().toString().trim());
        }
        catch (Exception e)
        {
            // not a valid color, keep the default
        }


        // Building or showing the dialog may throw; a failure is only printed, and no picker
        // appears.
        try
        {
            // Both preset swatches and the custom picker are enabled, and the dialog title reuses
            // the colour hint string.
            ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                    .setColor(color)
                    .setDialogTitle(R.string.bookmark_hint_color)
                    .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                    .setAllowPresets(true)
                    .setDialogId(123)
                    .setAllowCustom(true)
                    .create();

            dialog.setColorPickerDialogListener(new ColorPickerDialogListener()
            {
                @Override
                public void onColorSelected(int dialogId, int color)
                {
                    try
                    {
                        // Masking with 0xFFFFFF drops alpha, e.g. 0xFF336699 gives "#336699".
                        String colorStr = String.format("#%06X", 0xFFFFFF & color);
                        mColorEdit.setText(colorStr);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDialogDismissed(int dialogId)
                {}
            });

            // Shown through the platform FragmentManager under a fixed tag.
            dialog.show(getFragmentManager(), "color-picker-dialog");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point for this screen. A failure to launch is printed and swallowed, so the
     * caller gets no signal.
     */
    public static void startActivity(Context context, long id, String title, String url, String bgColor, String iconUrl)
    {
        try
        {
            Intent intent = new Intent(context, WebsiteEditActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("bgColor", bgColor);
            intent.putExtra("iconUrl", iconUrl);
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_edit_website;
    }

    /**
     * Handles the two toolbar controls: the title closes the screen, and done saves.
     */
    @Override
    public void onClick(View view)
    {
        if (view == mTitle)
        {
            finish();
        }
        else if (view == mDone)
        {
            // Checks run in order: name, URL present, URL format, then colour. The first failure
            // sets an error on its field and returns without saving.
            String name = mNameEdit.getEditableText().toString().trim();
            if (TextUtils.isEmpty(name))
            {
                mNameEdit.setError(mContext.getString(R.string.hint_bookmark_title_empty));
                return;
            }
            String url = mUrlEdit.getEditableText().toString().trim();
            if (TextUtils.isEmpty(url))
            {
                mUrlEdit.setError(mContext.getString(R.string.hint_bookmark_url_empty));
                return;
            }
            if (!UrlUtils.isValidUrl(url))
            {
                mUrlEdit.setError(mContext.getString(R.string.hint_invalid_url));
                return;
            }
            String bgColor = "";
            // The colour is checked and saved only when its field is on screen; otherwise an empty
            // string is stored.
            if (mColorEdit.isShown())
            {
                bgColor = mColorEdit.getText().toString().trim();
                if (!ThemeColorUtils.isValidColor(bgColor))
                {
                    mColorEdit.setError(mContext.getString(R.string.hint_invalid_color));
                    return;
                }
            }
            // Updates the row whose id came from the Intent with the trimmed values.
            DataManager.getInstance().getDatabaseManager().updateWebsite(mWebsiteId, name, url, bgColor);
            // Posts event 514 with no payload on the shared bus before the screen closes.
            EventBus.getInstance().post(new EventMessage(514, null));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initViews must come before initEvents and initIntentData, which use the views it looks
        // up. Theming comes last because it restyles those same views.
        super.onCreate(savedInstanceState);
        initViews();
        initEvents();
        initIntentData(getIntent());

        mNightMode = DataManager.getInstance().getSettings().isNightMode();
        setNightMode(mNightMode);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
