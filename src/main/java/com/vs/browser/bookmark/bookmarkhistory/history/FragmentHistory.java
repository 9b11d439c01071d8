/*
 * Lists browsing history in a RecyclerView, grouped under three collapsible sections: today,
 * yesterday, and everything older. onActivityCreated finds the views, wires the clear button, and
 * builds the adapter. History is read on a background thread in generateData, and the result is
 * posted to the UI thread, which sets the data, expands the first section, and enables the clear
 * button only when history exists. A long press opens a popup menu to open the page in a new tab,
 * delete it, edit it, bookmark it, or add it to speed dial. Night mode comes from the "night"
 * argument that newInstance sets.
 */
package com.vs.browser.bookmark.bookmarkhistory.history;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.vs.common.util.LinkOpener;
import com.vs.common.util.ThreadUtils;
import com.litepure.browser.gp.R;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHelper;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.DataManager;
import com.vs.browser.core.impl.tabmodel.TabManager;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.commonview.popupmenu.ListPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentHistory extends Fragment {

  private HistoryAdapter mAdapter;
  private RecyclerView mRecyclerView;
  private Button mClearButton;
  /**
   * Set on the loader thread inside generateData and read on the UI thread afterwards to enable
   * the clear button. It is never reset to false in this class.
   */
  private boolean mHasData;
  private boolean mNightMode;
  /**
   * Kept so that onDestroy can interrupt the loader if it is still running.
   */
  private Thread mLoadingHistoryThread;
  private ListPopupMenu mPopupMenu;
  private View mRootView;


  private ArrayList<MultiItemEntity> generateData() {
    ArrayList<MultiItemEntity> list = new ArrayList<>();

    // getResources is needed below, and it throws on a fragment that is no longer attached, so a
    // detached fragment gets an empty list.
    if (getActivity() == null || !isAdded()) {
      return list;
    }

    try {
      ArrayList<Bookmark> histories = DataManager.getInstance().getAllHistory();
      if (histories != null && !histories.isEmpty()) {
        mHasData = true;
        // All three headers are added once any history exists, even if some stay empty. With no
        // history the list stays empty, so the adapter shows its empty view.
        HistorySection today = new HistorySection(
            getResources().getString(R.string.today));
        HistorySection yesterday = new HistorySection(
            getResources().getString(R.string.yesterday));
        HistorySection twoDaysAgo = new HistorySection(
            getResources().getString(R.string.two_days_ago));

        list.add(today);
        list.add(yesterday);
        list.add(twoDaysAgo);

        long todayMills = getTodayMills();
        // With today's local midnight at T, yesterday's midnight is T minus 86,400,000 ms.
        long yesterdayMills = todayMills - 24 * 60 * 60 * 1000;
        for (Bookmark info : histories) {
          HistoryItem item = new HistoryItem(info.getId(), info.getTitle(), info.getUrl(),
              info.getFavicon());
          // Comparisons are strict, so an entry stamped exactly at today's midnight lands in
          // yesterday. Anything at or before yesterday's midnight falls into the third section,
          // however old it is.
          if (info.getDate() > todayMills) {
            today.addSubItem(item);
          } else if (info.getDate() > yesterdayMills) {
            yesterday.addSubItem(item);
          } else {
            twoDaysAgo.addSubItem(item);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  private long getTodayMills() {
    // HOUR_OF_DAY is the 24-hour field, so clearing it, together with minutes, seconds and
    // milliseconds, gives midnight at the start of today in the default time zone.
    Calendar todayStart = Calendar.getInstance();
    todayStart.set(Calendar.HOUR_OF_DAY, 0);
    todayStart.set(Calendar.SECOND, 0);
    todayStart.set(Calendar.MINUTE, 0);
    todayStart.set(Calendar.MILLISECOND, 0);
    return todayStart.getTimeInMillis();
  }

  private void initAdapter() {
    mAdapter = new HistoryAdapter(getContext());
    mAdapter.setNightMode(mNightMode);

    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mRecyclerView.setAdapter(mAdapter);

    // The database read stays off the main thread, and all adapter and button updates are posted
    // back to the UI thread, because views may only be touched there.
    mLoadingHistoryThread = new Thread(new Runnable() {
      @Override
      public void run() {
        final ArrayList<MultiItemEntity> data = generateData();
        ThreadUtils.postOnUiThread(new Runnable() {
          @Override
          public void run() {
            mAdapter.setNewData(data);

            // default expand
            mAdapter.expand(0);

            // default enable or disabled clear button
            mClearButton.setEnabled(mHasData);
          }
        });
      }
    });
    mLoadingHistoryThread.start();

    mAdapter.setEmptyView(LayoutInflater.from(getContext())
        .inflate(R.layout.empty_history, null));
    mAdapter.setActionListener(new HistoryAdapter.HistoryActionListener() {
      @Override
      public void onItemLongClick(HistoryItem item, View view) {
        // The position is the item's index in the adapter's full data list, headers included,
        // taken at the moment of the long press.
        showLongClickMenu(view, item, mAdapter.getData().indexOf(item));
      }

      @Override
      public void onItemClick(HistoryItem item, boolean longClick) {
        if (!longClick) {
          LinkOpener.openUrl(getContext(), item.url, false);
        }
      }
    });
  }

  private void initEvents() {
    mClearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showClearAllHistory();
      }
    });
  }

  private void initViews() {
    mRecyclerView = mRootView.findViewById(android.R.id.list);
    // The clear button lives in the host activity's layout, not the fragment's, so the activity
    // must contain R.id.clear. This is why lookup waits for onActivityCreated.
    mClearButton = getActivity().findViewById(R.id.clear);
  }

  public static FragmentHistory newInstance(boolean night) {
    Bundle bundle = new Bundle();
    // onCreate reads back the same "night" key, defaulting to false.
    bundle.putBoolean("night", night);
    FragmentHistory fragment = new FragmentHistory();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * asks for confirmation, then clears all history
   */
  private void showClearAllHistory() {
    Activity activity = getActivity();
    // Showing a dialog on a finishing or destroyed activity would fail, so the request is dropped.
    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
      return;
    }
    new MaterialDialog.Builder(activity)
        .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
        .title(R.string.history_delete_all_title)
        .content(R.string.history_delete_all_message)
        .negativeText(R.string.cancel)
        .positiveText(R.string.confirm)
        .onAny(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            if (which == DialogAction.POSITIVE) {
              // clear all history in database
              DataManager.getInstance().clearHistory();

              // nothing left to clear
              mClearButton.setEnabled(false);

              mAdapter.setNewData(null);
            }
          }
        })
        .show();
  }

  private void showLongClickMenu(View view, final HistoryItem item, final int position) {
    Activity activity = getActivity();
    if (activity == null || activity.isFinishing()) {
      return;
    }

    mPopupMenu = new ListPopupMenu(getActivity(), view, R.menu.history_edit_menu);
    // Auto-dismiss is off, and the listener below dismisses the menu itself after handling any
    // choice.
    mPopupMenu.setAutoDismiss(false);
    mPopupMenu.setTheme(mNightMode ? ListPopupMenu.Theme.DARK : ListPopupMenu.Theme.LIGHT);
    mPopupMenu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {

      @Override
      public void onItemClick(View anchor, int menuPosition, long id) {
        if (id == R.id.bookmark_menu_open_background) {
          TabManager tabManager = CoreManager.getInstance().getTabManager();
          // The new tab is opened with the current tab as its parent and in the current incognito
          // mode.
          tabManager
              .openNewTab(item.url, TabModel.TabLaunchType.FROM_LINK, tabManager.getCurrentTab(),
                  tabManager.isIncognito());
        } else if (id == R.id.bookmark_menu_delete) {
          // Removal uses the item's index in the list as it stood when the menu opened.
          try {
            DataManager.getInstance().deleteBookmarkById(item.id);
            mAdapter.remove(position);
          } catch (Exception e) {
            e.printStackTrace();
          }

        } else if (id == R.id.bookmark_menu_edit) {
          BookmarkHelper.openEditBookmark(getActivity(), item.id, item.title, item.url, null);
        } else if (id == R.id.bookmark_menu_addto_bookmark) {
          // -1L as the bookmark id makes saveBookmark insert a new bookmark.
          BookmarkHelper.saveBookmark(getContext(), -1L, item.title, item.url, null);
        } else if (id == R.id.bookmark_menu_addto_speeddial) {
          BookmarkHelper.addWebsite(getContext(), item.title, item.url);
        }

        // onPause may already have dismissed the menu and nulled the field, hence the check.
        if (mPopupMenu != null) {
          mPopupMenu.dismiss();
        }
      }
    });
    mPopupMenu.show();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initViews must run first, because initEvents and initAdapter use mClearButton and
    // mRecyclerView.
    initViews();
    initEvents();
    initAdapter();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mNightMode = getArguments().getBoolean("night", false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The root view is created once and reused. Because a View can have only one parent, it is
    // detached from its previous container before being returned again.
    if (mRootView == null) {
      mRootView = inflater.inflate(R.layout.fragment_history, container, false);
    } else {
      ViewGroup parent = (ViewGroup) mRootView.getParent();
      if (parent != null) {
        parent.removeView(mRootView);
      }
    }
    return mRootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      // Interrupting only signals the loader thread; it does not stop generateData or the UI post
      // it schedules.
      if (mLoadingHistoryThread != null && mLoadingHistoryThread.isAlive()) {
        mLoadingHistoryThread.interrupt();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Dismissing on pause and clearing the field keeps a later menu action from acting on a hidden
    // menu.
    if (mPopupMenu != null) {
      mPopupMenu.dismiss();
      mPopupMenu = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
