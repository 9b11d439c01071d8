/*
 * Blocks ad requests in the WebView and injects page scripts that hide or remove ad elements, per
 * site host. init stores the context, prepares the rules directory and starts a background task
 * that loads the whitelist, CSS hiding rules, third-app URL rules and saved marked-ad rules, then
 * sets up the request-matching rule file. shouldInterceptRequest answers matched requests with
 * empty bodies and counts them in blockCount, which reportBlockedCount later adds to the settings
 * total. applyCssRules and applyMarkAds turn a host's loaded rules into JavaScript and run it in
 * the page. init must be called before anything that reads context, and the rule sets stay empty
 * until the background task fills them.
 */
package com.vs.browser.core.impl.adblock;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.Toast;

import com.ume.browser.core.models.AdbMatchJni;
import com.vs.browser.core.R;
import com.vs.browser.core.apis.WebEngine;
import com.vs.browser.core.db.AdblockWhitelist;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.database.AdblockMarkAd;
import com.vs.browser.dataprovider.DataManager;
import com.vs.base.thread.TaskExecutor;
import com.vs.common.util.BitmapUtils;
import com.vs.common.util.IoUtils;
import com.vs.common.util.ThreadUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * 广告拦截管理类
 */
public class AdblockManager {
	/**
	 * Created lazily by getInstance on first use.
	 */
	private static AdblockManager instance = null;
	private Context context;
	/**
	 * Set by ensureRulesDir; rule file paths are built by appending a file name, so it keeps its
	 * trailing slash.
	 */
	private String rulesDir;  // 规则文件目录
	/**
	 * Script text read from a raw resource on first use and then reused.
	 */
	private static String removeMarkAdScript;
	private static String markAdScript;

	// -- 数据
	private final Vector<AdblockWhitelist> whitelist = new Vector<AdblockWhitelist>(); // 广告拦截白名单
	/**
	 * Maps a host to its comma-joined selector list; code reading or replacing it synchronizes on
	 * the map itself.
	 */
	private final HashMap<String, String> cssRules = new HashMap<>();  // css规则
	/**
	 * Requests blocked since the last report; reportBlockedCount takes and resets it.
	 */
	private final AtomicLong blockCount = new AtomicLong();  // 拦截广告的次数
	/**
	 * URL substrings; a URL containing any of them counts as a third-app URL.
	 */
	private final Vector<String> thirdAppRules = new Vector<>();    // 阻止点击启动第三方app打开
	/**
	 * One saved rule record per host, guarded by lock.
	 */
	private final HashMap<String, AdblockMarkAd> markAds = new HashMap<>(); // 标记广告node

	/**
	 * Body returned for blocked image requests.
	 */
	public static byte[] blankPng = {
			(byte) 137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72,
			68, 82, 0, 0, 0, 32, 0, 0, 0, 1, 8, 6, 0, 0, 0, -65, -118, -84, 103, 0, 0, 0,
			25, 116, 69, 88, 116, 83, 111, 102, 116, 119, 97, 114, 101, 0, 65, 100, 111,
			98, 101, 32, 73, 109, 97, 103, 101, 82, 101, 97, 100, 121, 113, -55, 101, 60,
			0, 0, 0, 18, 73, 68, 65, 84, 120, -38, 98, -4, -1, -1, 63, -61, 64, 2, -128, 0, 3,
			0, 124, -108, 2, -1, -97, 92, -4, -16, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96,
			-126};
	/**
	 * Bodies returned for blocked page, script and XML requests.
	 */
	public static String blankHtml = "<HTML><HEAD></HEAD><BODY></BODY></HTML>";
	public static String emptyJs = "(function(){});";
	public static String emptyXml = "<?xml version=\"1.0\"?><root></root>";

	private static final Pattern jsPattern = Pattern.compile("\\.js$",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern cssPattern = Pattern.compile("\\.css$",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern xmlPattern = Pattern.compile("\\.xml$",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern imagePattern = Pattern.compile(
			"\\.(?:gif|png|jpe?g|bmp|ico)$", Pattern.CASE_INSENSITIVE);
	private static final Pattern htmlPattern = Pattern.compile("\\.html?$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Guards markAds and the lazy load of removeMarkAdScript.
	 */
	private final static Object lock = new Object();

	public static AdblockManager getInstance() {
		if (instance == null) {
			instance = new AdblockManager();
		}
		return instance;
	}

	private AdblockManager() {
	}

	private void ensureRulesDir() {
		// Rule files live in an "adblock" folder under the app's private "update" directory.
		rulesDir = context.getDir("update", Context.MODE_PRIVATE) + "/adblock/";
		try {
			File dir = new File(rulesDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {

		}
	}

	private static String extractHost(String url) {
		if (url == null || !url.startsWith("http")) {
			return "";
		}
		try {
			URL domainUrl = new URL(url);
			return domainUrl.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Escapes a value so it can sit inside a single- or double-quoted JavaScript string literal;
	 * null becomes the text "null".
	 */
	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			switch (c) {
				case '\\':
					out.append("\\\\");
					break;
				case '\'':
					out.append("\\'");
					break;
				case '"':
					out.append("\\\"");
					break;
				case '\n':
					out.append("\\n");
					break;
				case '\r':
					out.append("\\r");
					break;
				default:
					if (c < 0x20 || c == 0x2028 || c == 0x2029) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
			}
		}
		return out.toString();
	}

	/**
	 * Linear scan over the whitelist; an empty domain is never whitelisted.
	 */
	private boolean isWhitelisted(String domain) {
		if (!TextUtils.isEmpty(domain)) {
			final int count = whitelist.size();
			for (int i=0; i<count; ++i) {
				if (whitelist.get(i).isWhiteDomain(domain)) {
					return true;
				}
			}
		}
		return false;
	}

	private void loadWhitelist() {
		try {
			// The list is cleared first, so a failed database read leaves it empty.
			whitelist.clear();

			whitelist.addAll(com.vs.browser.core.db.DataManager.getInstance().getAdblockWhitelist());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers a rule file in rulesDir and falls back to the bundled raw resource. Each line has
	 * the form "host##selector"; lines of length 2 or less, lines without exactly two parts and
	 * selectors starting with '$' are skipped. Reading stops at end of input or at the first empty
	 * line, and after an error the rules read so far are returned.
	 */
	private HashMap<String, String> loadCssRules() {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		final HashMap<String, String> rules = new HashMap<String, String>(32);
		try {
			String fileName = rulesDir + "adcsscookierules.dat";
			File rulesFile = new File(fileName);
			if (rulesFile.exists() && rulesFile.isFile()) {
				fis =  new FileInputStream(rulesFile);
				isr = new InputStreamReader(fis);
			} else {
				isr = new InputStreamReader(context.getResources().openRawResource(R.raw.adcsscookierules));
			}

			br = new BufferedReader(isr);
			String line;
			while (!TextUtils.isEmpty((line = br.readLine()))) {
				if (line.length() > 2) {
					String[] parts = line.split("##");
					if (parts.length == 2) {
						if (parts[1].charAt(0) != '$') {
							// Repeated hosts are merged: "a.com##.ad" then "a.com##.banner" give
							// ".ad,.banner".
							String css = rules.get(parts[0]);
							if (css == null) {
								rules.put(parts[0], parts[1]);
							} else {
								rules.put(parts[0], css + "," + parts[1]);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(isr);
			IoUtils.closeQuietly(br);
			IoUtils.closeQuietly(fis);
		}
		return rules;
	}

	/**
	 * Same source choice and stop-at-empty-line rule as loadCssRules; every line longer than 2
	 * characters becomes a substring rule.
	 */
	private Vector<String> loadThirdAppRules() {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		final Vector<String> rules = new Vector<>();
		try {
			String fileName = rulesDir + "adthirdapprules.dat";
			File rulesFile = new File(fileName);
			if (rulesFile.exists() && rulesFile.isFile()) {
				fis =  new FileInputStream(rulesFile);
				isr = new InputStreamReader(fis);
			} else {
				isr = new InputStreamReader(context.getResources().openRawResource(R.raw.adthirdapprules));
			}

			br = new BufferedReader(isr);
			String line;
			while (!TextUtils.isEmpty((line = br.readLine()))) {
				if (line.length() > 2) {
					rules.add(line);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(isr);
			IoUtils.closeQuietly(br);
			IoUtils.closeQuietly(fis);
		}
		return rules;
	}

	/**
	 * Changes only the in-memory list, not the database.
	 */
	public void addWhitelist(AdblockWhitelist item) {
		whitelist.add(item);
	}

	public void removeWhitelist(List<AdblockWhitelist> items) {
		whitelist.removeAll(items);
	}

	public boolean isWhitelistedUrl(String url) {
		return isWhitelisted(extractHost(url));
	}

	/**
	 * Plain substring match, with no whitelist check; an empty URL is never matched.
	 */
	public boolean isThirdAppUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			int count = thirdAppRules.size();
			for (int index=0; index<count; ++index) {
				if (url.contains(thirdAppRules.get(index))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keyed by host, so a later database row for the same host replaces an earlier one.
	 */
	private HashMap<String, AdblockMarkAd> loadMarkAds() {
		final HashMap<String, AdblockMarkAd> ads = new HashMap<>(8);
		try {
			List<AdblockMarkAd> marks = DataManager.getInstance().getDatabaseManager().getMarkAds();
			for (AdblockMarkAd info : marks) {
				ads.put(info.getHost(), info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ads;
	}

	/**
	 * Persists first, and updates the in-memory map only when the database returns a record, so
	 * the current page view and storage stay in step.
	 */
	public void saveMarkAd(String host, String rules) {
		try {
			AdblockMarkAd mark = DataManager.getInstance().getDatabaseManager().saveMarkAd(host, rules);
			if (mark != null) {
				synchronized (lock) {
					if (this.markAds.containsKey(host)) {
						this.markAds.remove(host);
						this.markAds.put(host, mark);
					} else {
						this.markAds.put(host, mark);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only to the database; blockCount is not touched.
	 */
	public void recordBlockedAd(String host, int count) {
		try {
			DataManager.getInstance().getDatabaseManager().saveBlockedAdCount(host, count);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before any other method that reads context or rulesDir.
	 */
	public void init(Context ctx) {
		this.context = ctx;
		ensureRulesDir();
		loadRulesAsync();
	}

	/**
	 * Runs on TaskExecutor. Each rule set replaces the live one only when the new load is
	 * non-empty, so an empty or failed read keeps the previous rules; the whitelist is reloaded
	 * directly instead.
	 */
	private void loadRulesAsync() {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				loadWhitelist();
				final HashMap<String, String> rules = loadCssRules();
				if (!rules.isEmpty()) {
					synchronized (cssRules) {
						cssRules.clear();
						cssRules.putAll(rules);
						rules.clear();
					}
				}
				Vector<String> appRules = loadThirdAppRules();
				if (!appRules.isEmpty()) {
					synchronized (thirdAppRules) {
						thirdAppRules.clear();
						thirdAppRules.addAll(appRules);
						appRules.clear();
					}
				}
				HashMap<String, AdblockMarkAd> marks = loadMarkAds();
				if (!marks.isEmpty()) {
					synchronized (lock) {
						markAds.clear();
						markAds.putAll(marks);
						marks.clear();
					}
				}
				// Runs last, after the other rule sets are in place.
				ensureRulesFile();
			}
		});
	}

	/**
	 * Returns "" when the host is empty or has no rule. For ".ad,.banner" the page gets a style
	 * element with id VS_ADBLOCK_CSS holding ".ad,.banner{display:none !important;}", added to
	 * head (creating head if missing); if an element with that id already exists, nothing new is
	 * added.
	 */
	private String buildCssScript(String host) {
		if (!TextUtils.isEmpty(host)) {
			synchronized (cssRules) {
				String css = cssRules.get(host);
				if (css != null) {
					StringBuilder builder = new StringBuilder();
					builder.append("var addNewStyle = function(styleId, newStyle) {")
							.append("var styleElement = document.getElementById(styleId);")
							.append("if (!styleElement) {").append("styleElement = document.createElement('style');")
							.append("styleElement.type = 'text/css';").append("styleElement.id = styleId;")
							.append("try {").append("styleElement.appendChild(document.createTextNode(newStyle));")
							.append("}").append("catch (ex) {").append("styleElement.styleSheet.cssText = newStyle;")
							.append("}").append("var head = document.getElementsByTagName('head');")
							.append("if (!head || !head[0]) {")
							.append("var headElement = document.createElement('head');")
							.append("document.documentElement.insertBefore(headElement, document.body);")
							.append("head = document.getElementsByTagName('head');").append("}")
							.append("if (head && head[0]) {").append("head[0].appendChild(styleElement);")
							.append("}").append("}").append("};")
							.append("addNewStyle('VS_ADBLOCK_CSS', '").append(escapeJsString(css))
							.append("{display:none !important;}');");
					return builder.toString();
				}
			}
		}
		return "";
	}

	/**
	 * Returns "" when the host has no saved rule; otherwise the cached removemarkad script
	 * followed by a removeMarkedAd call with the escaped rules.
	 */
	private String buildMarkAdScript(String host) {
		if (!TextUtils.isEmpty(host)) {
			synchronized (lock) {
				AdblockMarkAd info = markAds.get(host);
				if (info != null) {
					if (removeMarkAdScript == null) {
						removeMarkAdScript = BitmapUtils.readResourceText(context, R.raw.removemarkad);
					}
					StringBuilder builder = new StringBuilder();
					builder.append(removeMarkAdScript)
							.append("var loopCount=0; var hasResponse=false;var nextStr;removeMarkedAd('")
							.append(escapeJsString(info.getRules())).append("');");
					return builder.toString();
				}
			}
		}
		return "";
	}

	/**
	 * 广告拦截规则
     */
	public WebResourceResponse shouldInterceptRequest(String url, String baseUrl) {
		// Null lets the WebView load the request normally.
		WebResourceResponse res = null;
		// The whitelist is checked against the host of the page (baseUrl), not of the requested
		// resource.
		if (!isWhitelisted(extractHost(baseUrl))) {
			if (AdbMatchJni.a(url, baseUrl)) {
				String mime, encoding;
				byte[] result = null;
				// Checks run in order (page, script, stylesheet, image, XML) and the first match
				// wins.
				if (htmlPattern.matcher(url).find()) {
					mime = "text/html";
					encoding = "utf-8";
					result = blankHtml.getBytes();
				} else if (jsPattern.matcher(url).find()) {
					mime = "application/javascript";
					encoding = "utf-8";
					result = emptyJs.getBytes();
				} else if (cssPattern.matcher(url).find()) {
					mime = "text/css";
					encoding = "utf-8";
				} else if (imagePattern.matcher(url).find()) {
					mime = "image/gif";
					encoding = "";
					result = blankPng;
				} else if (xmlPattern.matcher(url).find()) {
					mime = "text/xml";
					encoding = "utf-8";
					result = emptyXml.getBytes();
				} else {
					mime = "text/html";
					encoding = "utf-8";
				}
				// Stylesheets and unmatched URLs get no body of their own and fall back to the
				// blank page bytes, keeping their chosen MIME type.
				if (result == null) {
					result = blankHtml.getBytes();
				}
				blockCount.incrementAndGet();
				res = new WebResourceResponse(mime, encoding, new ByteArrayInputStream(result));
			}
		}
		return res;
	}

	/**
	 * 应用css规则
	 */
	public void applyCssRules(WebEngine browser, String host) {
		// The argument may be a full URL; it is reduced to its host before lookup.
		host = extractHost(host);
		if (!isWhitelisted(host)) {
			String js = buildCssScript(host);
			if (!TextUtils.isEmpty(js)) {
				browser.evaluateJavascript(js, true);
			}
		}
	}

	/**
	 * 应用标记广告规则
	 */
	public void applyMarkAds(WebEngine browser, String host) {
		host = extractHost(host);
		if (!isWhitelisted(host)) {
			String js = buildMarkAdScript(host);
			if (!TextUtils.isEmpty(js)) {
				browser.evaluateJavascript(js, true);
			}
		}
	}

	/**
	 * 删除广告
     */
	public void removeAd(final WebEngine webEngine, final String linkUrl, final String imageUrl, final long time) {
		// The markad script is evaluated first and removeAdElementAndSaveInfo is called only in
		// its callback, so the function exists before it is used. No whitelist check is made here.
		if (markAdScript == null) {
			markAdScript = BitmapUtils.readResourceText(context, R.raw.markad);
		}
		webEngine.evaluateJavascript(markAdScript, true, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				StringBuilder b = new StringBuilder(80);
				b.append("removeAdElementAndSaveInfo(\"").append(escapeJsString(linkUrl)).append("\",\"")
						.append(escapeJsString(imageUrl)).append("\",").append(time).append(");");
				webEngine.evaluateJavascript(b.toString(), true, null);
			}
		});
	}

	/**
	 * 最终应用广告拦截信息
	 */
	public void reportBlockedCount(final IWebSettings settings, final Tab tab) {
		// Schedules work only when something was blocked. After 3000 ms getAndSet(0) takes every
		// block counted so far, including ones added during the delay; a second call made within
		// the delay then finds 0 and adds nothing.
		if (blockCount.get() > 0) {
			ThreadUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					long count = blockCount.getAndSet(0);
					try {
						// The toast needs the hint setting on, a tab, and that tab finished
						// loading; toast errors are swallowed.
						if (count > 0 && settings.isAdBlockHint() && tab != null && !tab.isLoading()) {
							String message = String.format(context.getString(R.string.setting_this_adblock_number), count);
							Toast.makeText(context, message,	Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {}

					// The count is added to the stored total whether or not the toast shows: a
					// total of 10 plus 4 blocks gives 14.
					long adCnt = settings.getAdBlockCount() + count;
					settings.setAdBlockCount(adCnt);
				}
			}, 3000);
		}
	}

	/**
	 * 确保规则文件存在
	 */
	private void ensureRulesFile() {
		// Copies the bundled rule file when it is missing or its length differs from fileSize,
		// then passes the path to AdbMatchJni.a; errors are only logged.
		try {
			String fileName = rulesDir + "adblockrules.dat"; // 规则文件
			File rulesFile = new File(fileName);

			if (rulesFile.exists()) {
				long fileSize = 1681661L;
				if (rulesFile.length() != fileSize) {
					rulesFile.delete();
					BitmapUtils.copyRawToFile(context, R.raw.easylistchina_easylist_ume, fileName);
				}
			} else {
				BitmapUtils.copyRawToFile(context, R.raw.easylistchina_easylist_ume, fileName);
			}
			AdbMatchJni.a(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
