/*
 * Settings screen for the home page cards, with one toggle that turns the most-visited card on or
 * off. Callers start it through startActivity, which packs the night-mode flag into the intent.
 * onCreate then finds the views, wires listeners, paints the theme and loads the saved toggle
 * state. That order matters because every later step uses fields that initViews fills. Toggle
 * changes go straight to the shared settings and out on the event bus, so there is no save step.
 */
package com.vs.browser.ui.homeview.managecards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.litepure.browser.gp.R;
import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.base.util.StatusBarHelper;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class ManageCardsActivity extends BaseSwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private View mRootView;
    private View mToolbar;
    private TextView mTitle;
    private CardView mGeneralCard;
    private View mMostVisitLayout;
    private TextView mMostVisitTitle;
    private ToggleButton mMostVisitToggle;

    /**
     * The boolean travels as the "nightMode" extra, which onCreate reads back and treats as false
     * when it is absent.
     */
    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, ManageCardsActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    private void initViews() {
        mRootView = findViewById(R.id.root_layout);
        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.title);
        mTitle.setText(R.string.home_manage_cards);

        mGeneralCard = mRootView.findViewById(R.id.cardview_general);

        mMostVisitLayout = findViewById(R.id.most_visit_layout);
        mMostVisitTitle = mMostVisitLayout.findViewById(R.id.title);
        mMostVisitToggle = mMostVisitLayout.findViewById(R.id.toggle);
    }

    private void initEvents() {
        // The toolbar title doubles as a back control: onClick finishes the activity when it is
        // tapped.
        mTitle.setOnClickListener(this);

        // Tapping anywhere on the row flips the toggle, and the flip reaches onCheckedChanged, so
        // both routes save the value the same way.
        mMostVisitLayout.setOnClickListener(this);
        mMostVisitToggle.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initEvents();

        setNightMode(getIntent().getBooleanExtra("nightMode", false));
        // This runs after initEvents, so if the stored value differs from the toggle's inflated
        // state, setChecked fires onCheckedChanged, which writes the same value back and posts the
        // event once.
        initMostVisit();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_manage_cards;
    }

    private void initMostVisit() {
        mMostVisitTitle.setText(R.string.home_most_visit);
        mMostVisitToggle.setChecked(DataManager.getInstance().getSettings().isMostVisitEnabled());
    }

    /**
     * Picks one of three looks. Night mode is the first. A non-default theme not added by the user
     * is the second, where the card turns transparent, square and flat so the theme drawable shows
     * through. The plain light defaults are the third, and they also cover a null current theme.
     */
    protected void setNightMode(boolean nightMode) {
        if (nightMode) {
            StatusBarHelper.setStatusBarNightMode(this, true);
            mRootView.setBackgroundResource(R.color.content_bg_night);
            mToolbar.setBackgroundResource(R.drawable.toolbar_bg_night);
            int color = ContextCompat.getColor(mContext, R.color.black_1d252d);
            mGeneralCard.setCardBackgroundColor(color);
            // Only the night branch clears the row background; the other branches keep whatever
            // the layout set.
            mMostVisitLayout.setBackground(null);
        } else {
            ThemeInfo info = DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (info != null && !info.isDefault() && !info.getUserAdd()) {
                StatusBarHelper.setStatusBarColor(this, false, info.getStatusBarColor());
                mToolbar.setBackgroundColor(info.getToolbarColor());
                mRootView.setBackground(info.getThemeDrawable(mContext));
                int color = ContextCompat.getColor(mContext, R.color.transparent);
                mGeneralCard.setCardBackgroundColor(color);
                mGeneralCard.setRadius(0);
                mGeneralCard.setCardElevation(0);
            } else {
                StatusBarHelper.setStatusBarNightMode(this, false);
                mRootView.setBackgroundResource(R.color.content_bg);
                mToolbar.setBackgroundResource(R.drawable.toolbar_bg);
                int color = ContextCompat.getColor(mContext, R.color.white);
                mGeneralCard.setCardBackgroundColor(color);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The check keeps any other button from touching this setting, and event 262 is posted
        // only after the new value has been saved.
        if (button == mMostVisitToggle) {
            DataManager.getInstance().getSettings().setMostVisitEnabled(isChecked);
            EventBus.getInstance().post(new EventMessage(262));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTitle) {
            finish();
        } else if (v == mMostVisitLayout) {
            mMostVisitToggle.setChecked(!mMostVisitToggle.isChecked());
        }
    }
}
