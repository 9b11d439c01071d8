/*
 * Lists user agents in a vertical RecyclerView and applies a tap as the browser's user-agent
 * choice. The list holds four built-in rows, whose positions 0 to 3 double as mode numbers,
 * followed by the custom agents stored in DataManager. A tap updates the mode in the core web
 * settings and the selected flags of the rows. For a custom row it also updates the stored agents,
 * and it then redraws the list and tells the listener.
 */
package com.vs.browser.settings.useragent;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.litepure.browser.gp.R;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.db.DataManager;
import com.vs.browser.core.db.UserAgent;
import com.vs.browser.core.impl.settings.IWebSettings;

import java.util.ArrayList;
import java.util.List;

public class UserAgentView extends LinearLayout {

    private RecyclerView recyclerView;
    private CustomUserAgentAdapter adapter;

    /**
     * Fetched in the constructor before initAdapter, because building the list reads the current
     * mode from it.
     */
    private IWebSettings webSettings;
    /**
     * Optional; called after a tap changes the selection, never on the initial load.
     */
    private UserAgentChangeListener listener;

    public UserAgentView(Context context) {
        this(context, null);
    }

    public UserAgentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAgentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        webSettings = CoreManager.getInstance().getWebSettings();

        recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        initAdapter();
    }

    private void initAdapter() {
        adapter = new CustomUserAgentAdapter(getContext(), R.layout.c8);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setNewData(createUserAgentList());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // The callback's adapter parameter shadows the field, so the list is read
                    // through UserAgentView.this.adapter.
                    List<UserAgent> agents = UserAgentView.this.adapter.getData();
                    if (position >= 0 && position < agents.size()) {
                        // Built-in row: its position is the mode, so tapping position 2 stores
                        // mode 2. Stored custom selections are cleared and the rows reflagged so
                        // that only the tapped one is checked.
                        if (position <= 3) {
                            UserAgentView.this.webSettings.setUserAgentMode(position);
                            DataManager.getInstance().unselectUserAgents();
                            for (UserAgent agent : agents) {
                                agent.setSelected(false);
                            }
                            agents.get(position).setSelected(true);
                            UserAgentView.this.adapter.notifyDataSetChanged();
                        } else {
                            // Custom row: the index into the stored agents is the position minus
                            // 4, so position 5 selects customUserAgents.get(1). The sublist is a
                            // view of the adapter data, so it holds the same UserAgent objects the
                            // adapter draws.
                            List<UserAgent> customUserAgents = agents.subList(4, agents.size());
                            for (UserAgent agent : agents) {
                                // Every row is unmarked before one is marked, so at most one
                                // stays selected. The custom range is then written back to
                                // DataManager.
                                agent.setSelected(false);
                            }
                            UserAgent agent = customUserAgents.get(position - 4);
                            agent.setSelected(true);
                            UserAgentView.this.adapter.notifyDataSetChanged();
                            DataManager.getInstance().updateUserAgents(customUserAgents);
                            // Set after saving, so the mode applies the newly selected agent.
                            UserAgentView.this.webSettings.setUserAgentMode(4);
                        }
                        // Reached after either branch, but only for a position inside the list; an
                        // exception anywhere above also skips it.
                        if (listener != null) {
                            listener.onUserAgentChanged();
                        }
                    }
                } catch (Exception exception) {
                    // ignored
                }
            }
        });
    }

    /**
     * Builds the four built-in rows with the flag mode == n, so at most one of them is checked. A
     * mode of 4 checks none of them and leaves the choice to the stored agents' own flags. Modes
     * outside 0 to 4 count as 0. If reading the stored agents throws, only the built-in rows are
     * returned.
     */
    private List<UserAgent> createUserAgentList() {
        Context context = getContext();
        List<UserAgent> userAgentList = new ArrayList<>();

        int mode = webSettings.getUserAgentMode();
        if (mode < 0 || mode > 4) {
            mode = 0;
        }

        UserAgent androidAgent = new UserAgent(0L, context.getString(R.string.i6), "", mode == 0, 0L);
        UserAgent iPhoneAgent = new UserAgent(0L, context.getString(R.string.i_), "", mode == 1, 0L);
        UserAgent iPadAgent = new UserAgent(0L, context.getString(R.string.i9), "", mode == 2, 0L);
        UserAgent pcAgent = new UserAgent(0L, context.getString(R.string.i7), "", mode == 3, 0L);

        userAgentList.add(androidAgent);
        userAgentList.add(iPhoneAgent);
        userAgentList.add(iPadAgent);
        userAgentList.add(pcAgent);

        try {
            List<UserAgent> userAgents = DataManager.getInstance().getUserAgents();
            if (!userAgents.isEmpty()) {
                userAgentList.addAll(userAgents);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return userAgentList;
    }

    public void setListener(UserAgentChangeListener listener) {
        this.listener = listener;
    }

    public interface UserAgentChangeListener {
        void onUserAgentChanged();
    }

    /**
     * Rows are bound with UserAgent items in CustomUserAgentViewHolder rows.
     */
    public static class CustomUserAgentAdapter extends BaseQuickAdapter<UserAgent, CustomUserAgentViewHolder> {

        CustomUserAgentAdapter(Context context, int layoutResId) {
            super(layoutResId);
        }

        /**
         * Marks the row by its check icon; INVISIBLE rather than GONE keeps the icon's space, so
         * the row layout stays the same whether or not it is selected.
         */
        protected void bindAgent(CustomUserAgentViewHolder view, UserAgent item) {
            view.titleView.setText(item.getTitle());
            view.checkIcon.setVisibility(item.getSelected() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        protected void convert(CustomUserAgentViewHolder helper, UserAgent item) {
            bindAgent(helper, item);
        }
    }

    /**
     * Looks up the row's views once per holder so that binding does not search the layout again.
     */
    public static class CustomUserAgentViewHolder extends BaseViewHolder {
        TextView titleView;
        ImageView checkIcon;
        ImageButton actionButton;

        public CustomUserAgentViewHolder(View view) {
            super(view);
            titleView = view.findViewById(android.support.v4.R.id.title);
            checkIcon = view.findViewById(R.id.kv);
            actionButton = view.findViewById(R.id.df);
        }
    }
}
