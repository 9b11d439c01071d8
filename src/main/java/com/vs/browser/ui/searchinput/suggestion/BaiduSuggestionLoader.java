package com.vs.browser.ui.searchinput.suggestion;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Loads suggestions from Baidu, whose answer is JSONP:
 * window.baidu.sug({q:"keyword",p:false,s:["suggestion 1","suggestion 2",...]});
 */
public class BaiduSuggestionLoader extends DefaultSuggestionLoader {

    /**
     * The URL-encoded keyword is appended to this address. Read at each request, so it can be
     * pointed at another server (e.g. a local test server).
     */
    public static String sSuggestUrl = "https://suggestion.baidu.com/su?ie=utf-8&wd=";

    @Override
    protected String getRequestUrl(String keyword) throws IOException {
        // The keyword is encoded as UTF-8 to match ie=utf-8. A space becomes "+", so "a b" is sent
        // as "a+b".
        return sSuggestUrl + URLEncoder.encode(keyword, "UTF-8");
    }

    @Override
    protected ArrayList<String> parse(String body) {
        ArrayList<String> result = new ArrayList<>();
        // The object sits between the callback's parentheses; its keys are unquoted.
        String json = body.substring(body.indexOf('(') + 1, body.lastIndexOf(')'));
        JSONArray words = JSON.parseObject(json).getJSONArray("s");
        // A reply with no "s" array gives an empty list.
        if (words != null) {
            for (int i = 0; i < words.size(); i++) {
                result.add(words.getString(i));
            }
        }
        return result;
    }
}
