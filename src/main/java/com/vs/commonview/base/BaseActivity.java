package com.vs.commonview.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: onCreate sets the layout from getLayoutResId() as the content view,
 * so subclasses can look up views right after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity itself, for calls that need a Context tied to an Activity.
        mContext = this;
        // Runs after super.onCreate, so subclasses that call super first can find their views.
        setContentView(getLayoutResId());
    }
}
