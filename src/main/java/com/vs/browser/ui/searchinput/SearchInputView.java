/*
 * Builds the search input screen: a text box, search/cancel/clear buttons, a row of URL-helper
 * snippets, a two-column suggestion grid and an engine picker popup. Typing drives the flow.
 * afterTextChanged swaps the buttons and, after a 500 ms pause, SearchHandler calls
 * loadSuggestions; the loader then reports back through showSuggestions. An empty box shows stored
 * search history instead. Submitting through the editor action, the search button or a suggestion
 * goes through performSearch to the SearchInputCallback set by setup or setCallback. Owners must
 * call release when done, to drop the callback, pending work and the layout listener.
 */
package com.vs.browser.ui.searchinput;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.litepure.browser.gp.R;
import com.vs.browser.database.SearchHistory;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.searchengine.SearchEngine;
import com.vs.browser.dataprovider.searchengine.SearchEngineManager;
import com.vs.browser.ui.homeview.searchbar.SearchEngineChooseView;
import com.vs.browser.ui.searchinput.suggestion.BaiduSuggestionLoader;
import com.vs.browser.ui.searchinput.suggestion.DefaultSuggestionLoader;
import com.vs.browser.ui.searchinput.suggestion.SuggestionLoader;
import com.vs.browser.ui.searchinput.suggestion.SuggestionView;
import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.common.util.BitmapUtils;
import com.vs.common.util.DisplayUtils;
import com.vs.common.util.ThreadUtils;
import com.vs.common.util.WeakHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索输入布局
 */
public class SearchInputView extends RelativeLayout
        implements View.OnClickListener, SuggestionView {

    /**
     * The host implements this interface. The view only reports text or a cancel; the host decides
     * what gets opened.
     */
    public interface SearchInputCallback {
        
        /**
         * 取消输入
         */
        void cancelSearch();
        
        /**
         * 开始搜索
         * @param url 网址或关键词
         */
        void startSearch(String url);
    }

    /**
     * Holds the view through a weak reference, so queued suggestion messages do not keep a
     * released view alive. If the view is gone, the message is dropped.
     */
    private static class SearchHandler extends WeakHandler<SearchInputView> {

        private SearchHandler(SearchInputView view) {
            super(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SearchInputView view = getReference().get();
            if (view != null) {
                // msg.obj is the trimmed text queued by the text watcher.
                view.loadSuggestions((String) msg.obj);
            }
        }

    }

    private ImageView engineIcon;
    private SearchInputCallback callback; // 回调
    private View cancelButton; // 取消按钮
    private View clearButton; // 清空按钮
    private View searchButton; // 搜索按钮
    private View clearHistoryFooter;
    private EditText editText; // 输入布局

    /**
     * Height of the visible window frame at the last large change. 0 means it has not been
     * measured yet.
     */
    private int visibleHeight;
    private View toolbarView; // 工具条布局
    private View inputBackground;
    /**
     * Name of the engine whose icon is currently shown. It stays null until refreshEngine finds an
     * engine.
     */
    private String engineName; // 当前搜索引擎

    private UrlInputHelperView urlHelper;
    private RecyclerView suggestionList;

    private PopupWindow enginePopup;
    private UrlSuggestionAdapter suggestionAdapter;
    /**
     * Created as a field initializer, so it already exists when the constructor body calls
     * bindListeners.
     */
    private SearchHandler handler = new SearchHandler(this);
    private SuggestionLoader suggestionLoader; // 搜索建议loader
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Set right before a setText call. The watcher clears it on the next non-empty change, so only
     * that one suggestion request is skipped.
     */
    private boolean suppressSuggestions = false; // 禁用下一次搜索建议

    public SearchInputView(Context context) {
        this(context, null);
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Order matters. The views must be found before listeners are bound. The adapter must
        // exist before history is loaded into it. The loader is created last, before any text
        // change can call cancelPendingSuggestions, which uses it.
        LayoutInflater.from(context).inflate(R.layout.em, this);
        findViews();
        bindListeners();
        setupSuggestionList();
        loadHistorySuggestions();
        initSuggestionLoader();
    }

    /**
     * The keyboard is hidden even when no callback is set. Empty text is still passed on, and the
     * callbacks ignore it.
     */
    private void performSearch(String url) {
        if (callback != null) {
            callback.startSearch(url);
        }
        hideKeyboard();
    }

    private void findViews() {
        toolbarView = findViewById(R.id.ot);
        inputBackground = findViewById(R.id.or);
        urlHelper = findViewById(R.id.oq);
        editText = findViewById(R.id.e9);
        clearButton = findViewById(R.id.op);
        searchButton = findViewById(R.id.ba);
        cancelButton = findViewById(R.id.b_);
        engineIcon = findViewById(R.id.km);
        suggestionList = findViewById(R.id.jo);
        // Inflated once with no parent and reused every time history is shown, so its click
        // listener is set only once.
        clearHistoryFooter = LayoutInflater.from(getContext()).inflate(R.layout.ec, null);
    }

    private void bindListeners() {
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        engineIcon.setOnClickListener(this);

        urlHelper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper buttons are TextViews, and their label is the text inserted.
                CharSequence text = ((TextView) v).getText();
                Editable editable = editText.getEditableText();
                int startPos = editText.getSelectionStart(); // 开始位置
                int endPos = editText.getSelectionEnd(); // 结束位置
                int selectCount = endPos - startPos; // 选中文字个数
                // With no selection, the label goes in at the caret. With a partial selection, for
                // example 0..3 of "example", the label is inserted at 3 and then 0..3 is deleted,
                // so the label replaces the selection. Inserting at endPos first keeps
                // startPos..endPos pointing at the selected text for the delete. If everything is
                // selected, as after selectAll, the whole text is replaced.
                if (selectCount <= 0) {
                    editable.insert(startPos, text);
                } else if (selectCount < editable.length()) {
                    editable.insert(endPos, text);
                    editable.delete(startPos, endPos);
                } else {
                    editable.clear();
                    editable.append(text);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed, so whitespace-only input counts as empty.
                String url = s.toString().trim();
                if (url.length() == 0) {
                    searchButton.setVisibility(GONE);
                    cancelButton.setVisibility(VISIBLE);
                    clearButton.setVisibility(GONE);
                    // An empty box cancels any queued or running suggestion request and shows
                    // history instead, with only the cancel button.
                    cancelPendingSuggestions();
                    loadHistorySuggestions();
                } else {
                    searchButton.setVisibility(VISIBLE);
                    cancelButton.setVisibility(GONE);
                    clearButton.setVisibility(VISIBLE);
                    if (suppressSuggestions) { // 关闭这次建议
                        suppressSuggestions = false;
                    } else {
                        // 加载关键字加载搜索建议
                        handler.removeMessages(0);
                        Message msg = handler.obtainMessage(0, url);
                        handler.sendMessageDelayed(msg, 500);
                    }
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String url = editText.getEditableText().toString().trim();
                // Every editor action, whatever its actionId, submits the trimmed text and is
                // reported as handled.
                performSearch(url);
                return true;
            }
        });
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Detects the keyboard by comparing the visible frame height with the stored
                // height. The first call only records a baseline.
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                if (visibleHeight == 0) {
                    visibleHeight = r.height();
                } else {
                    int height = r.height();
                    if (height != visibleHeight) {
                        // Example: with a baseline of 1800 and the keyboard opening to 1000, the
                        // drop of 800 is more than 200. The helper row is shown and the baseline
                        // becomes 1000. Going back to 1800 hides it again. Changes of 200 px or
                        // less leave both the baseline and the helper unchanged.
                        if (visibleHeight - height > 200) {    //键盘弹出
                            visibleHeight = height;
                            urlHelper.setVisibility(VISIBLE);
                        } else if (height - visibleHeight > 200) { //键盘收回
                            visibleHeight = height;
                            urlHelper.setVisibility(GONE);
                        }
                    }
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void setupSuggestionList() {
        suggestionAdapter = new UrlSuggestionAdapter(R.layout.co);
        suggestionList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        suggestionList.setHasFixedSize(true);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<SuggestionItem> items = adapter.getData();
                // Only positions inside the data list are searched.
                if (position < items.size()) {
                    SuggestionItem item = items.get(position);
                    // The item's title is submitted as is, whether it is a history keyword or a
                    // loader suggestion.
                    performSearch(item.getTitle());
                }
            }
        });
        // 清空历史记录
        clearHistoryFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears stored history, then empties the grid and removes the footer.
                DataManager.getInstance().getDatabaseManager().clearSearchHistory();
                suggestionAdapter.setNewData(null);
                suggestionAdapter.removeAllFooterView();
            }
        });
    }

    /**
     * 加载历史记录
     */
    private void loadHistorySuggestions() {
        ArrayList<SearchHistory> histories = DataManager.getInstance().getDatabaseManager().getSearchHistories();
        if (histories != null && !histories.isEmpty()) {
            ArrayList<SuggestionItem> items = new ArrayList<>(histories.size());
            for (SearchHistory history : histories) {
                // History entries have type 3 and no subtitle. The adapter draws them as a title
                // with the history icon.
                items.add(new SuggestionItem(history.getKeyword(), null, 3));
            }
            suggestionAdapter.setNewData(items);
            // The footer appears only while history is listed. showSuggestions removes it.
            suggestionAdapter.setFooterView(clearHistoryFooter);
        } else {
            suggestionAdapter.setNewData(null);
            suggestionAdapter.removeAllFooterView();
        }
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, 0);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // HIDE_NOT_ALWAYS leaves in place a keyboard that was opened with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showEnginePopup() {
        final Context context = getContext();
        final SearchEngineManager searchEngineManager = DataManager.getInstance().getSearchEngine();
        SearchEngineChooseView enginePopupView = new SearchEngineChooseView(context);
        List<SearchEngine> searchEngines = searchEngineManager.getSearchEngines();
        if (searchEngines == null || searchEngines.isEmpty()) {
            // With no engines, no popup opens and the keyboard stays as it was.
            return;
        }
        enginePopupView.setSearchEngineData(searchEngines);
        enginePopupView.setOnChooseListener(new SearchEngineChooseView.SearchEngineChooseListener() {
            @Override
            public void onEngineChosen(String name) {
                // Choosing an engine saves the setting, updates the icon if the engine is found,
                // posts event 260 on the EventBus and closes the popup.
                DataManager.getInstance().getSettings().setSearchEngineName(name);
                SearchEngine engine = searchEngineManager.findByName(name);
                if (engine != null) {
                    setSearchEngineIcon(engine.getSearchIcon());
                }
                EventBus.getInstance().post(new EventMessage(260));
                if (enginePopup != null) {
                    enginePopup.dismiss();
                }
            }
        });
        try {
            // A popup that is still showing is dismissed and dropped, so each tap builds a new
            // popup from the current engine list.
            if (enginePopup != null && enginePopup.isShowing()) {
                enginePopup.dismiss();
                enginePopup = null;
            }
            if (enginePopup == null || !enginePopup.isShowing()) {
                // Width is half the screen. Height is 56 dp per engine plus 20 dp, capped at the
                // screen height. For example, 4 engines at density 2 give 112*4+40 = 488 px.
                int width = DisplayUtils.getScreenWidth(context) / 2;
                int height = DisplayUtils.dpToPx(context, 56.0F);
                height = height * searchEngines.size() + DisplayUtils.dpToPx(context, 20.0F);
                if (height > DisplayUtils.getScreenHeight(context)) {
                    height = DisplayUtils.getScreenHeight(context);
                }
                enginePopup = new PopupWindow(enginePopupView, width, height);
                enginePopup.setBackgroundDrawable(ContextCompat.getDrawable(context,
                        R.mipmap.a8));
                enginePopup.setAnimationStyle(R.style.k9);
                enginePopup.setOutsideTouchable(true); // 点击外部关闭;
                // A focusable popup takes input while it is open. Combined with
                // setOutsideTouchable, a touch outside dismisses it.
                enginePopup.setFocusable(true);
                enginePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The keyboard is hidden while the popup is open and reopened 100 ms after
                        // it is dismissed.
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showKeyboard();
                            }
                        }, 100);
                    }
                });
                enginePopup.showAsDropDown(engineIcon); // 显示在搜索引擎图标下方
                hideKeyboard();
            }
        } catch (Exception ex) {
            // Any failure while showing the popup is printed and otherwise ignored.
            ex.printStackTrace();
        }
    }

    private void refreshEngine() {
        String newName = DataManager.getInstance().getSettings().getSearchEngineName();
        // A null setting leaves the icon and the stored name unchanged.
        if (newName == null) {
            return;
        }
        if (newName.equals(engineName)) { // 名字未变化, 不需要刷新
            return;
        }
        SearchEngine engine = DataManager.getInstance().getSearchEngine().findByName(newName);
        // If no engine has this name, engineName is left as it was, so the lookup runs again on
        // the next setSearchUrl.
        if (engine != null) {
            setSearchEngineIcon(engine.getSearchIcon());
            engineName = engine.getName(); // 保存名字
        }
    }

    private void setSearchEngineIcon(String iconPath) {
        if (iconPath == null) {
            return;
        }
        if (iconPath.startsWith("assets://")) {
            engineIcon.setImageBitmap(BitmapUtils.loadAssetBitmap(getContext(),
                    iconPath.substring(9)));
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // After this, clicks and searches no longer reach any host. SearchInputActivity calls it
        // in onDestroy.
        callback = null;
        cancelPendingSuggestions();
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 设置输入框
     * @param url 当前网址
     */
    public void setup(SearchInputCallback callback, String url) {
        this.callback = callback;
        if (TextUtils.isEmpty(url)) {
            clearButton.setVisibility(View.GONE);
        } else {
            // Uses the same one-shot suppression as setSearchUrl. selectAll means the next
            // keystroke or helper button replaces the whole address.
            suppressSuggestions = true;
            editText.setText(url);
            editText.selectAll();
        }
    }

    /**
     * 获取加载搜索建议
     * @param keyword 关键字
     */
    public void loadSuggestions(String keyword) {
        cancelPendingSuggestions();
        // Cancels anything pending first, so only the request for this keyword is active. Results
        // come back through showSuggestions.
        suggestionLoader.load(keyword, this);
    }

    @Override
    public void showSuggestions(ArrayList<SuggestionItem> entries) {
        // Suggestions replace the history list, so the clear-history footer is removed.
        suggestionAdapter.removeAllFooterView();
        suggestionAdapter.setNewData(entries);
    }

    public void applyTheme(boolean nightMode, ThemeInfo themeInfo) {
        if (nightMode) {
            toolbarView.setBackgroundResource(R.drawable.ck);
            inputBackground.setBackgroundResource(R.drawable.aw);
            setBackgroundResource(R.color.b5);
        } else {
            // Theme colours and drawable are used only for a non-default theme whose getUserAdd is
            // false. All other cases use the light defaults.
            if (themeInfo != null && !themeInfo.isDefault() && !themeInfo.getUserAdd()) {
                toolbarView.setBackgroundColor(themeInfo.getToolbarColor());
                inputBackground.setBackgroundResource(R.drawable.ax);
                setBackground(themeInfo.getThemeDrawable(getContext()));
            } else {
                toolbarView.setBackgroundResource(R.drawable.cj);
                inputBackground.setBackgroundResource(R.drawable.av);
                setBackgroundResource(R.color.b3);
            }
        }
    }

    /**
     * 初始化搜索建议提供器
     */
    public void initSuggestionLoader() {
        // The loader is chosen only when this method runs, by an exact match on "Baidu". A later
        // engine change needs another call, which SearchInputPanel.reset makes.
        if ("Baidu".equals(DataManager.getInstance().getSettings().getSearchEngineName())) {
            suggestionLoader = new BaiduSuggestionLoader();
        } else {
            suggestionLoader = new DefaultSuggestionLoader();
        }
    }

    /**
     * 停用加载请求
     */
    public void cancelPendingSuggestions() {
        // Drops the debounced message as well as the loader's own request. The loader must already
        // exist, as the constructor ensures.
        handler.removeMessages(0);
        suggestionLoader.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            String url = editText.getEditableText().toString().trim();
            performSearch(url);
        } else if (v == cancelButton) {
            hideKeyboard();
            if (callback != null) {
                callback.cancelSearch();
            }
        } else if (v == clearButton) {
            // Clearing the text runs the watcher's empty branch, which brings back history and the
            // cancel button.
            editText.getEditableText().clear();
        } else if (v == engineIcon) {
            showEnginePopup();
        }
    }

    public void setCallback(SearchInputCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置夜间模式风格
     * @param isNightMode true(夜间) false(日间)
     */
    public void setNightMode(boolean isNightMode) {
        // Uses the same resources as the night and default branches of applyTheme, but never
        // applies theme colours.
        if (isNightMode) {
            toolbarView.setBackgroundResource(R.drawable.ck);
            inputBackground.setBackgroundResource(R.drawable.aw);
            setBackgroundResource(R.color.b5);
        } else {
            toolbarView.setBackgroundResource(R.drawable.cj);
            inputBackground.setBackgroundResource(R.drawable.av);
            setBackgroundResource(R.color.b3);
        }
    }

    /**
     * 设置搜索核心地址
     * @param url 当前网址
     */
    public void setSearchUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // Setting null text also runs the watcher's empty branch, which reloads history.
            editText.setText(null);
            clearButton.setVisibility(View.GONE);
        } else {
            // 禁用搜索建议加载(setText会触发输入变化, 从而触发搜索建议加载)
            suppressSuggestions = true;
            editText.setText(url);
            editText.selectAll();
        }
        // Each show focuses the box, opens the keyboard and checks the engine setting, so the icon
        // follows changes made elsewhere.
        editText.requestFocus();
        showKeyboard();
        refreshEngine(); // 检查搜索引擎变化
    }
}
