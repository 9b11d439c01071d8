/*
 * Shows a row of five text buttons whose labels are domain snippets for typing addresses.
 * setOnClickListener is overridden to attach the listener to each button instead of the row
 * itself. The listener therefore receives the tapped TextView and can read its label, which
 * SearchInputView inserts into the text box.
 */
package com.vs.browser.ui.searchinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litepure.browser.gp.R;
import com.vs.base.util.RegionUtils;

/**
 * URL辅助输入布局
 */
public class UrlInputHelperView extends LinearLayout {

    private TextView wwwButton;
    private TextView comButton;
    private TextView netButton;
    private TextView orgButton;
    private TextView cnButton;

    public UrlInputHelperView(Context context) {
        this(context, null);
    }

    public UrlInputHelperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UrlInputHelperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ep, this);
        comButton = findViewById(R.id.oa);
        netButton = findViewById(R.id.ob);
        orgButton = findViewById(R.id.oc);
        wwwButton = findViewById(R.id.od);
        cnButton = findViewById(R.id.oe);
        applyRegionSuffix();
    }

    /**
     * 应用地区域名后缀
     */
    private void applyRegionSuffix() {
        if (!RegionUtils.isOverseas(getContext())) {
            // Outside overseas regions the fifth button shows ".cn". Overseas, it keeps the label
            // from the layout.
            cnButton.setText(".cn");
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The same listener goes on all five buttons. The row itself gets none.
        comButton.setOnClickListener(l);
        netButton.setOnClickListener(l);
        orgButton.setOnClickListener(l);
        wwwButton.setOnClickListener(l);
        cnButton.setOnClickListener(l);
    }
}
