package com.vs.commonview.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: keeps the host activity and context from onAttach, and the root
 * view that createRootView returns.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * All three stay null until the fragment is attached and its view is created; subclasses must
     * not read them before then.
     */
    protected Activity mActivity;
    protected Context mContext;
    protected View mRootView;

    public abstract View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so subclasses can reach the root view later; it holds whatever createRootView
        // returns, null included.
        mRootView = createRootView(inflater, container, savedInstanceState);
        return mRootView;
    }
}
