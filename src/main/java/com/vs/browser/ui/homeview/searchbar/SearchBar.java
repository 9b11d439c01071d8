/*
 * Home-screen search bar that shows the selected search engine's logo and routes taps on three
 * areas. A tap on the URL area asks the delegate to open search input, the QR button starts a
 * scan, and the logo opens an engine-chooser dialog. The selected engine is held by name in the
 * DataManager settings. The logo is redrawn from those settings at construction, after a choice in
 * the chooser, and in refreshSearchEngine. The delegate is optional and is null-checked before
 * each callback. applyTheme records the night flag that the chooser dialog later reads to pick its
 * theme.
 */
package com.vs.browser.ui.homeview.searchbar;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pure.browser.res.R;
import com.vs.common.analytics.Analytics;
import com.vs.common.util.BitmapUtils;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.searchengine.SearchEngine;
import com.vs.browser.dataprovider.searchengine.SearchEngineManager;
import com.vs.browser.qrcode.QrCodeScanner;
import com.vs.browser.ui.homeview.BrowserDelegate;
import com.vs.commonview.tintview.TintImageView;

public class SearchBar extends RelativeLayout implements View.OnClickListener
{
    /**
     * Constructor context, used for asset loading, colour lookup, the Activity check before
     * showing a dialog, and building the dialog.
     */
    private Context context;

    private BrowserDelegate delegate;

    private View searchEngineLogoLayout;

    private TintImageView searchEngineLogo;

    private ImageButton qrCodeButton;

    private TextView urlBar;

    private View urlSearchBarLayout;

    /**
     * Chooser dialog shown most recently; the choose listener dismisses it once an engine is
     * picked.
     */
    private MaterialDialog dialog;

    /**
     * Last value passed to applyTheme; it stays false until then, so a chooser opened before any
     * theme call uses the light theme.
     */
    private boolean nightMode;

    public SearchBar(Context context)
    {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Inflates into this view itself, so the findViewById calls below resolve children of the
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.home_searchbar_layout, this);

        urlSearchBarLayout = findViewById(R.id.url_search_bar_layout);
        searchEngineLogoLayout = findViewById(R.id.home_search_engine_logo_layout);
        searchEngineLogo = findViewById(R.id.search_engine_logo);
        qrCodeButton = findViewById(R.id.qrcode);
        urlBar = findViewById(R.id.url_bar);

        // Sets the logo before listeners are attached; if the stored name matches no engine, the
        // layout's own image stays.
        updateSearchEngineLogo();

        searchEngineLogoLayout.setOnClickListener(this);
        urlSearchBarLayout.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
    }

    private void updateSearchEngineLogo()
    {
        String name = DataManager.getInstance().getSettings().getSearchEngineName();
        SearchEngine engine = DataManager.getInstance().getSearchEngine().findByName(name);
        if (engine == null)
        {
            return;
        }
        String icon = engine.getSearchLogo();
        if (icon.startsWith("assets://"))
        {
            // strip the "assets://" prefix
            searchEngineLogo.setImageBitmap(BitmapUtils.loadAssetBitmap(
                    context,
                    icon.substring(9)
            ));
        }
    }

    /**
     * Fills a chooser view with every engine from the manager and shows it in a cancelable dialog.
     * It does nothing unless the context is an Activity that is not finishing, since the dialog
     * needs a live window.
     */
    private void showSearchEngineChooser()
    {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
        {
            return;
        }

        SearchEngineManager manager = DataManager.getInstance().getSearchEngine();
        SearchEngineChooseView chooseView = new SearchEngineChooseView(context);
        chooseView.setSearchEngineData(manager.getSearchEngines());
        chooseView.setOnChooseListener(new SearchEngineChooseView.SearchEngineChooseListener()
        {
            @Override
            public void onEngineChosen(String name)
            {
                // Saves the choice first, so that updateSearchEngineLogo and the delegate both
                // read the new name.
                DataManager.getInstance().getSettings().setSearchEngineName(name);
                updateSearchEngineLogo();
                if (delegate != null)
                {
                    delegate.onSearchEngineChanged();
                }
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });
        // Reassigning the field means the listener dismisses whichever dialog was shown last.
        dialog = new MaterialDialog.Builder(context)
                .theme(nightMode ? Theme.DARK : Theme.LIGHT)
                .customView(chooseView, false)
                .cancelable(true)
                .show();
    }

    public void clearDelegate()
    {
        this.delegate = null;
    }

    /**
     * Night mode wins over customTheme, which only picks the themed light style over the plain one.
     */
    public void applyTheme(boolean nightMode, boolean customTheme)
    {
        // Stored before the views are restyled, so the next chooser dialog matches the dark or
        // light look.
        this.nightMode = nightMode;
        if (nightMode)
        {
            urlSearchBarLayout.setBackgroundResource(R.drawable.bg_home_searchbar_shape_night);
            qrCodeButton.setImageResource(R.mipmap.qrcode_pressed);
            urlBar.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        }
        else if (customTheme)
        {
            urlSearchBarLayout.setBackgroundResource(R.drawable.bg_home_searchbar_shape_theme);
            qrCodeButton.setImageResource(R.mipmap.qrcode_gray);
            urlBar.setTextColor(ContextCompat.getColor(context, R.color.black26));
        }
        else
        {
            urlSearchBarLayout.setBackgroundResource(R.drawable.bg_home_searchbar_shape);
            qrCodeButton.setImageResource(R.mipmap.qrcode_gray);
            urlBar.setTextColor(ContextCompat.getColor(context, R.color.gray_B9B9B9));
        }
    }

    /**
     * Re-reads the engine from settings when the choice has changed elsewhere, then notifies the
     * delegate the same way the chooser does.
     */
    public void refreshSearchEngine()
    {
        updateSearchEngineLogo();

        if (delegate != null)
        {
            delegate.onSearchEngineChanged();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Views are matched by identity against the fields set in the constructor.
        if (v == urlSearchBarLayout)
        {
            if (delegate != null)
            {
                delegate.showSearchInputView(null);
            }
        }
        else if (v == qrCodeButton)
        {
            QrCodeScanner.startScan((Activity) context);
            Analytics.logEvent("qrcode_click");
        }
        else if (v == searchEngineLogoLayout)
        {
            showSearchEngineChooser();
        }
    }

    /**
     * Replaces any earlier delegate. After clearDelegate sets it to null, URL-area taps and engine
     * changes notify no one.
     */
    public void setDelegate(BrowserDelegate delegate)
    {
        this.delegate = delegate;
    }
}
