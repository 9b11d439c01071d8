/*
 * Alternative home top bar with a search area and a QR button. Its behaviour is limited to
 * restyling for day or night mode and logging an analytics event when the QR button is tapped.
 * Tapping the search area has no effect here.
 */
package com.vs.browser.ui.homeview.searchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pure.browser.res.R;
import com.vs.common.analytics.Analytics;

public class TopBar extends RelativeLayout implements View.OnClickListener
{
    private Context context;

    private View searchBarLayout;

    private ImageButton qrCodeButton;

    public TopBar(Context context)
    {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.home_topbar_layout, this);

        searchBarLayout = findViewById(R.id.search_bar_layout);
        qrCodeButton = findViewById(R.id.qrcode);
        this.context = context;

        searchBarLayout.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v == searchBarLayout)
        {

        }
        else if (v == qrCodeButton)
        {
            // Only logs the tap; unlike the QR button in SearchBar, this one starts no scan.
            Analytics.logEvent("toolbar_qrcode");
        }
    }

    /**
     * Switches the bar background, the search-area shape and the QR icon together. Until this is
     * called, the inflated layout's own look applies.
     */
    public void setNightMode(boolean nightMode)
    {
        if (nightMode)
        {
            setBackgroundResource(R.color.black_1c252e);
            searchBarLayout.setBackgroundResource(R.drawable.bg_urlbar_shape_night);
            qrCodeButton.setImageResource(R.mipmap.qrcode_night);
        }
        else
        {
            setBackgroundResource(R.drawable.toolbar_bg);
            searchBarLayout.setBackgroundResource(R.drawable.bg_urlbar_shape);
            qrCodeButton.setImageResource(R.mipmap.qrcode_gray);
        }
    }
}
