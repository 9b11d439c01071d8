package com.vs.commonview.tintview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView whose image can be tinted (app:tint / setSupportImageTintList), e.g. for night
 * mode.
 */
public class TintImageView extends AppCompatImageView {

    /**
     * Only the two-argument constructor is declared, the one layout inflation uses.
     */
    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
