/*
 * Sends the keyword as a GET through the shared OkHttp client, then parses the answer on OkHttp's
 * callback thread and posts the items to the main thread. A result reaches the view only if its
 * call is still the latest and has not been cancelled. Subclasses change only the address and the
 * parsing. Failures of any kind deliver nothing.
 */
package com.vs.browser.ui.searchinput.suggestion;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.vs.browser.ui.searchinput.SuggestionItem;
import com.vs.base.http.HttpClientProvider;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads suggestions from a Google-style server, whose answer is a JSON array
 * ["keyword",["suggestion 1","suggestion 2",...],...].
 */
public class DefaultSuggestionLoader implements SuggestionLoader {

    /**
     * The URL-encoded keyword is appended to this address. Read at each request, so it can be
     * pointed at another server (e.g. a local test server).
     */
    public static String sSuggestUrl = "https://suggestqueries.google.com/complete/search?client=firefox&q=";

    /**
     * Bound to the main looper, so the view is called on the main thread whichever thread made the
     * loader.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The latest request. Delivery clears it, and cancel cancels and clears it.
     */
    private Call call;

    protected String getRequestUrl(String keyword) throws IOException {
        // Encoding is form style, so "new york" is sent as "new+york".
        return sSuggestUrl + URLEncoder.encode(keyword, "UTF-8");
    }

    /**
     * Returns the suggested keywords of the server's answer.
     */
    protected ArrayList<String> parse(String body) {
        ArrayList<String> result = new ArrayList<>();
        // For ["ab",["abc","abd"]], element 1 yields abc and abd. Malformed bodies throw, and
        // onResponse catches the exception.
        JSONArray array = JSON.parseArray(body.trim());
        JSONArray words = array.getJSONArray(1);
        for (int i = 0; i < words.size(); i++) {
            result.add(words.getString(i));
        }
        return result;
    }

    @Override
    public void load(String keyword, final SuggestionView view) {
        // Cancelling first leaves at most one live request, which is the newest.
        cancel();
        final Call newCall;
        try {
            Request request = new Request.Builder().url(getRequestUrl(keyword)).build();
            newCall = HttpClientProvider.getInstance().getClient().newCall(request);
        } catch (Exception e) {
            // If the URL or the call cannot be built, nothing loads and call stays null.
            return;
        }
        call = newCall;
        newCall.enqueue(new Callback() {
            // Network errors and cancelled calls end here, so the view keeps its last list.
            @Override
            public void onFailure(Call c, IOException e) {
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                final ArrayList<SuggestionItem> items = new ArrayList<>();
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    for (String word : parse(response.body().string())) {
                        // Type 4 marks an engine suggestion, with no subtitle.
                        items.add(new SuggestionItem(word, null, 4));
                    }
                } catch (Exception e) {
                    // Bad status and parse errors drop the answer. The finally block still closes
                    // the response.
                    return;
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled or replaced request hands nothing to the view.
                        if (call == newCall && !newCall.isCanceled()) {
                            // Clearing it stops a later cancel from acting on a finished call.
                            call = null;
                            view.showSuggestions(items);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void cancel() {
        if (call != null) {
            // Sets isCanceled, so a runnable that is already posted drops its items.
            call.cancel();
            call = null;
        }
    }
}
