package com.vs.browser.core.impl.tabmodel;

import android.app.Activity;
import android.text.TextUtils;

import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tab.TabState;
import com.vs.browser.core.impl.util.ObserverList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Holds the normal and the incognito TabModel, knows the current tab, and saves the normal tabs
 * to a file so they can be restored on the next start. Incognito tabs are never written.
 */
public class TabModelSelector implements TabManager {

    private static final String STATE_FILE = "tab_state";

    private static final int STATE_VERSION = 1;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Activity activity;

    private final TabModel normalModel;

    private final TabModel incognitoModel;

    private final ObserverList<TabModelSelectorObserver> observers =
            new ObserverList<TabModelSelectorObserver>();

    private boolean incognitoSelected;

    private boolean active;

    /** The tab last told it was selected. */
    private Tab currentTab;

    public TabModelSelector(Activity activity) {
        this.activity = activity;
        normalModel = new TabModel(this, false);
        incognitoModel = new TabModel(this, true);
    }

    public void addObserver(TabModelSelectorObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(TabModelSelectorObserver observer) {
        observers.remove(observer);
    }

    public TabModel getModel(boolean incognito) {
        return incognito ? incognitoModel : normalModel;
    }

    public TabModel getCurrentModel() {
        return getModel(incognitoSelected);
    }

    public boolean isIncognitoSelected() {
        return incognitoSelected;
    }

    /**
     * Makes the normal or the incognito model the current one and selects its selected tab, if it
     * has one.
     */
    public void setIncognitoSelected(boolean incognito) {
        // Asking for the model already shown does nothing, so its tab is not reselected.
        if (incognitoSelected == incognito) {
            return;
        }
        incognitoSelected = incognito;
        TabModel model = getCurrentModel();
        Tab tab = model.getTabAt(model.index());
        if (tab != null) {
            selectTab(tab, TabModel.TabSelectionType.FROM_USER);
        } else if (currentTab != null) {
            unselectCurrent();
        }
    }

    @Override
    public boolean isIncognito() {
        return incognitoSelected;
    }

    @Override
    public Tab getCurrentTab() {
        TabModel model = getCurrentModel();
        return model.getTabAt(model.index());
    }

    /** Index of the current tab in the current model, -1 when there is none. */
    public int getCurrentIndex() {
        return getCurrentModel().index();
    }

    public int getIncognitoCount() {
        return incognitoModel.getCount();
    }

    @Override
    public Tab openNewTab(String url, TabModel.TabLaunchType type, Tab parent, boolean incognito) {
        TabModel model = getModel(incognito);
        // Background launch types add the tab without switching to it.
        boolean select = type != TabModel.TabLaunchType.FROM_LINK
                && type != TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND;
        // A null parent is stored as -1, the id that TabModel.indexOfId skips.
        Tab tab = Tab.create(-1, activity, incognito, type,
                parent != null ? parent.getTabId() : -1, select);
        tab.attachTabModel(this, false);
        model.addTab(tab);
        for (TabModelSelectorObserver obs : observers) {
            obs.onTabsChanged();
        }
        if (!TextUtils.isEmpty(url)) {
            tab.loadUrl(url);
        }
        // Even a background tab is shown when it lands in the shown model and that model has no
        // selected tab. This keeps the screen from being left without a current tab.
        if (select || (model == getCurrentModel() && getCurrentTab() == null)) {
            selectTab(tab, TabModel.TabSelectionType.FROM_NEW);
        } else if (model.index() == -1) {
            model.setSelectedIndex(model.indexOf(tab));
        }
        return tab;
    }

    public void closeTab(Tab tab) {
        getModel(tab.isIncognito()).closeTab(tab);
    }

    /**
     * Makes tab the current tab, switching to its model: the previous current tab is hidden, the
     * new one shown, and the observers are told.
     */
    void selectTab(Tab tab, TabModel.TabSelectionType type) {
        TabModel model = getModel(tab.isIncognito());
        // The index and model flag are set before the early return, so reselecting the current tab
        // still brings its model to the front.
        model.setSelectedIndex(model.indexOf(tab));
        incognitoSelected = tab.isIncognito();
        if (currentTab == tab) {
            return;
        }
        // The old tab is hidden before the new one is marked current.
        unselectCurrent();
        currentTab = tab;
        tab.onSelected(type);
        // A tab is only made active while the selector is, for example while the activity is in
        // front.
        if (active) {
            tab.setActive(true);
        }
        for (TabModelSelectorObserver obs : observers) {
            obs.onTabsChanged();
        }
    }

    private void unselectCurrent() {
        Tab old = currentTab;
        currentTab = null;
        if (old != null) {
            old.onUnselected();
            if (old.isActive()) {
                old.setActive(false);
            }
        }
    }

    /**
     * Called by a model after it removed tab; the tab is destroyed and, if it was the current
     * one, the model's new selected tab (or the normal model's, when an incognito model became
     * empty) is selected.
     */
    void onTabRemoved(TabModel model, Tab tab, boolean wasSelected) {
        // This compares against currentTab, not wasSelected. The selected tab of the model not
        // shown is not current and must not cause a reselect.
        boolean wasCurrent = currentTab == tab;
        if (wasCurrent) {
            currentTab = null;
        }
        for (TabModelSelectorObserver obs : observers) {
            obs.onTabsChanged();
        }
        // The tab is destroyed only after the observers are told.
        tab.destroy();
        if (!wasCurrent) {
            return;
        }
        Tab next = model.getTabAt(model.index());
        if (next != null) {
            selectTab(next, TabModel.TabSelectionType.FROM_CLOSE);
        } else if (model.isIncognito()) {
            setIncognitoSelected(false);
        }
    }

    /** Marks the current tab active or not, e.g. while the activity is in front. */
    public void setActive(boolean active) {
        this.active = active;
        Tab tab = getCurrentTab();
        if (tab != null) {
            tab.setActive(active);
        }
    }

    private File getStateFile() {
        return new File(activity.getFilesDir(), STATE_FILE);
    }

    /**
     * Writes the normal tabs (id, parent, last active time, URL and page state) and the selected
     * index. The file is replaced only once it is fully written.
     */
    public void saveState() {
        // File layout: version, count, selected index, then for each tab its id, parent id, last
        // active time, URL, state version and state bytes. loadState reads this exact order, so
        // the two must change together.
        List<Tab> tabs = normalModel.getTabs();
        File file = getStateFile();
        File tmp = new File(file.getPath() + ".tmp");
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            out.writeInt(STATE_VERSION);
            out.writeInt(tabs.size());
            out.writeInt(normalModel.index());
            for (Tab tab : tabs) {
                TabState state = tab.saveState();
                out.writeInt(tab.getTabId());
                out.writeInt(tab.getParentId());
                // -1 stands for a tab with no saved state.
                out.writeLong(state != null ? state.lastActiveTime : -1);
                writeBytes(out, tab.getUrl() != null ? tab.getUrl().getBytes(UTF_8) : null);
                TabState.SerializedState serialized = state != null ? state.serializedState : null;
                if (serialized != null) {
                    out.writeInt(serialized.getVersion());
                    ByteBuffer buffer = serialized.getBuffer();
                    byte[] bytes = new byte[buffer.remaining()];
                    // duplicate() copies the bytes without moving the buffer's own position, so
                    // the same state can be saved again.
                    buffer.duplicate().get(bytes);
                    writeBytes(out, bytes);
                } else {
                    // Version 0 with a null array means no page state.
                    out.writeInt(0);
                    writeBytes(out, null);
                }
            }
            // Closing flushes every byte before the rename. Nulling out keeps finally from closing
            // it twice.
            out.close();
            out = null;
            // When the rename fails, the old file stays and the temp file is dropped.
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A half-written temp file is discarded. The previous state file is left as it was.
            tmp.delete();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Restores the saved normal tabs once, while the normal model is still empty. A tab with page
     * state gets its back/forward list back; one without loads its saved URL; one with neither
     * is dropped.
     */
    public void loadState() {
        File file = getStateFile();
        // Restores only into an empty normal model, so a second call does not duplicate the tabs.
        if (normalModel.getCount() > 0 || !file.exists()) {
            return;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // A file of another version is ignored and left on disk.
            if (in.readInt() != STATE_VERSION) {
                return;
            }
            int count = in.readInt();
            int savedIndex = in.readInt();
            int selectIndex = -1;
            for (int i = 0; i < count; i++) {
                int id = in.readInt();
                int parentId = in.readInt();
                long lastActiveTime = in.readLong();
                byte[] urlBytes = readBytes(in);
                // A null URL becomes "", which counts as no URL below.
                String url = urlBytes != null ? new String(urlBytes, UTF_8) : "";
                int version = in.readInt();
                byte[] stateBytes = readBytes(in);

                TabState state = new TabState();
                state.savedUrl = url;
                state.lastActiveTime = lastActiveTime;
                if (stateBytes != null) {
                    state.serializedState = new TabState.SerializedState(ByteBuffer.wrap(stateBytes));
                    state.serializedState.setVersion(version);
                } else if (TextUtils.isEmpty(url)) {
                    continue;
                }
                Tab tab = Tab.createRestored(id, activity, false, parentId, state);
                tab.attachTabModel(this, true);
                if (stateBytes == null) {
                    tab.loadUrl(url);
                }
                normalModel.addTab(tab);
                // savedIndex counts positions in the file, but dropped tabs are not added to the
                // model. For example, if the first of [A, B, C] is dropped and savedIndex is 2, C
                // lands at model index 1.
                if (i == savedIndex) {
                    selectIndex = normalModel.getCount() - 1;
                }
                for (TabModelSelectorObserver obs : observers) {
                    obs.onTabsChanged();
                }
            }
            // When the saved selected tab was dropped or none was saved, the last restored tab is
            // selected.
            if (selectIndex == -1 && normalModel.getCount() > 0) {
                selectIndex = normalModel.getCount() - 1;
            }
            if (selectIndex != -1) {
                // While incognito is shown, the normal selection is only recorded, not shown.
                if (incognitoSelected) {
                    normalModel.setSelectedIndex(selectIndex);
                } else {
                    selectTab(normalModel.getTabAt(selectIndex), TabModel.TabSelectionType.FROM_USER);
                }
            }
        } catch (IOException e) {
            // A short or damaged file stops the restore here. Tabs already added stay, but none is
            // selected.
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
    }

    /** Deletes the saved tabs, so the next loadState restores nothing. */
    public void clearSavedTabs() {
        getStateFile().delete();
    }

    /** Destroys every tab of both models. */
    public void destroy() {
        // Cleared first, so tabs are destroyed without onUnselected and observers are not told.
        currentTab = null;
        for (TabModel model : new TabModel[]{normalModel, incognitoModel}) {
            List<Tab> tabs = model.getTabs();
            // Iterates over a copy, so a tab's destroy cannot disturb the loop.
            for (Tab tab : tabs.toArray(new Tab[tabs.size()])) {
                tab.destroy();
            }
            tabs.clear();
            model.setSelectedIndex(-1);
        }
        observers.clear();
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        if (bytes == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Any negative length reads back as null. writeBytes writes -1 for null.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        // Throws EOFException when the file ends early.
        in.readFully(bytes);
        return bytes;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
