/*
 * Stand-in for the native ad-block matcher com.ume.browser.core.models.AdbMatchJni (a JNI library
 * from another code base, not available here), written in Java from its one caller,
 * AdblockManager. It reads an Adblock Plus filter list and answers whether a request is blocked.
 * Supported: block filters, "@@" exception filters, and the pattern syntax "||" (domain anchor),
 * "|" (start/end anchor), "^" (separator) and "*" (wildcard). Lines with "$" options, regular
 * expressions ("/.../"), element hiding ("##", "#@#", "#?#"), comments ("!") and headers ("[")
 * are skipped.
 */
package com.ume.browser.core.models;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AdbMatchJni {

    private static final class RuleSet {
        final List<Pattern> blocks = new ArrayList<>();
        final List<Pattern> exceptions = new ArrayList<>();
    }

    /** Replaced whole when a new rules file is loaded; null while no rules are loaded. */
    private static volatile RuleSet rules;

    /**
     * Loads the rules file at rulesFilePath and makes it the current rule set.
     */
    public static void a(String rulesFilePath) {
        RuleSet set = new RuleSet();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(rulesFilePath), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                addFilter(set, line.trim());
            }
            rules = set;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns true when the request url, made by the page pageUrl, matches a block filter and no
     * exception filter.
     */
    public static boolean a(String url, String pageUrl) {
        RuleSet set = rules;
        if (set == null || url == null) {
            return false;
        }
        return matchesAny(set.blocks, url) && !matchesAny(set.exceptions, url);
    }

    private static boolean matchesAny(List<Pattern> patterns, String url) {
        for (Pattern p : patterns) {
            if (p.matcher(url).find()) {
                return true;
            }
        }
        return false;
    }

    private static void addFilter(RuleSet set, String line) {
        if (line.isEmpty() || line.startsWith("!") || line.startsWith("[")
                || line.contains("##") || line.contains("#@#") || line.contains("#?#")
                || line.contains("$")) {
            return;
        }
        boolean exception = line.startsWith("@@");
        if (exception) {
            line = line.substring(2);
        }
        if (line.isEmpty() || (line.length() > 1 && line.startsWith("/") && line.endsWith("/"))) {
            return;
        }
        Pattern p = Pattern.compile(toRegex(line), Pattern.CASE_INSENSITIVE);
        if (exception) {
            set.exceptions.add(p);
        } else {
            set.blocks.add(p);
        }
    }

    /**
     * Translates one filter pattern into a regular expression, e.g. "||ads.example.com^" into
     * "^[a-z][a-z0-9+.\-]*://(?:[^/?#]*\.)?ads\.example\.com(?:[^A-Za-z0-9_\-.%]|$)".
     */
    static String toRegex(String filter) {
        StringBuilder re = new StringBuilder();
        int start = 0;
        int end = filter.length();
        if (filter.startsWith("||")) {
            re.append("^[a-z][a-z0-9+.\\-]*://(?:[^/?#]*\\.)?");
            start = 2;
        } else if (filter.startsWith("|")) {
            re.append('^');
            start = 1;
        }
        boolean endAnchor = end > start && filter.charAt(end - 1) == '|';
        if (endAnchor) {
            end--;
        }
        for (int i = start; i < end; i++) {
            char c = filter.charAt(i);
            if (c == '*') {
                re.append(".*");
            } else if (c == '^') {
                re.append("(?:[^A-Za-z0-9_\\-.%]|$)");
            } else if (Character.isLetterOrDigit(c)) {
                re.append(c);
            } else {
                re.append('\\').append(c);
            }
        }
        if (endAnchor) {
            re.append('$');
        }
        return re.toString();
    }
}
