/*
 * Wraps one greenDAO session over the "app" database and offers save, query and delete helpers for
 * search history, websites, offline pages, website resources, ad-block marks and themes. The
 * public constructor calls init, which opens the helper once and caches one DAO per table, and
 * every other method relies on those DAOs. Most upsert-style methods look a row up by one column
 * (domain, id, file path or keyword), change the first match or insert a new row. Some methods
 * catch exceptions and return null or do nothing, while the rest let database errors reach the
 * caller.
 */
package com.vs.browser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DataManager {

    private BrowserDaoSession daoSession;
    private SearchHistoryDao searchHistoryDao;
    private WebsiteDao websiteDao;
    private OfflinePageDao offlinePageDao;
    private WebsiteResDao websiteResDao;
    private AdblockMarkAdDao adblockMarkAdDao;
    private ThemeInfoDao themeInfoDao;

    /**
     * Guards init so that a second call neither opens another helper nor replaces the cached DAOs.
     */
    private boolean initialized;

    private DataManager() {
    }

    public DataManager(Context context) {
        init(context);
    }

    /**
     * Appends one JSON rule object to the rules array stored for a domain, creating the row on
     * first use, and keeps total equal to the array length. Example: a domain holding [r1] that
     * receives r2 ends with rules [r1, r2] and total 2. Returns null when domain or rule is empty,
     * or when any parse or database step throws, so a malformed rule string gives null rather than
     * an exception.
     */
    public AdblockMarkAd saveMarkAd(String domain, String rule) {
        AdblockMarkAd adblockMarkAd = null;
        if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(rule)) {
            try {
                QueryBuilder<AdblockMarkAd> qb = adblockMarkAdDao.queryBuilder().where(AdblockMarkAdDao.Properties.domain.eq(domain));
                if (qb.count() > 0) {
                    // Only the first matching row changes when several rows share the domain.
                    adblockMarkAd = qb.list().get(0);
                    JSONObject ruleObj = JSON.parseObject(rule);
                    JSONArray rules = JSONArray.parseArray(adblockMarkAd.getRules());
                    rules.add(ruleObj);
                    adblockMarkAd.setTotal(rules.size());
                    adblockMarkAd.setRules(rules.toJSONString());
                    adblockMarkAdDao.update(adblockMarkAd);
                } else {
                    JSONObject ruleObj = JSON.parseObject(rule);
                    JSONArray rules = new JSONArray(1);
                    rules.add(ruleObj);
                    // A null id leaves key assignment to the insert.
                    adblockMarkAd = new AdblockMarkAd(null, domain, rules.toJSONString(), System.currentTimeMillis(), 0, 1);
                    adblockMarkAdDao.insert(adblockMarkAd);
                }
            } catch (Exception e) {
                e.printStackTrace();
                adblockMarkAd = null;
            }
        }
        return adblockMarkAd;
    }

    /**
     * Newest first, because each repeated search refreshes created; the cast relies on the query
     * list being an ArrayList.
     */
    public ArrayList<SearchHistory> getSearchHistories() {
        return (ArrayList<SearchHistory>) searchHistoryDao.queryBuilder()
                .orderDesc(SearchHistoryDao.Properties.created)
                .list();
    }

    /**
     * Overwrites title and url even when they are null or empty, but keeps the stored background
     * colour when bgcolor is empty; an unknown id changes nothing, and failures are only logged.
     */
    public void updateWebsite(long id, String title, String url, String bgcolor) {
        try {
            QueryBuilder<Website> qb = websiteDao.queryBuilder().where(WebsiteDao.Properties.id.eq(id));
            if (qb.count() > 0) {
                Website website = qb.list().get(0);
                website.setTitle(title);
                website.setUrl(url);

                if (!TextUtils.isEmpty(bgcolor)) {
                    website.setBgColor(bgcolor);
                }

                websiteDao.update(website);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Context context) {
        if (!initialized) {
            // AppDatabaseHelper handles schema upgrades, so rows saved under an older schema
            // survive opening the database.
            BrowserDaoMaster.DevOpenHelper helper = new AppDatabaseHelper(context, "app", null);
            // Opening writable here runs any create or upgrade step at once, before the DAOs are
            // taken from the session.
            SQLiteDatabase db = helper.getWritableDatabase();
            BrowserDaoMaster daoMaster = new BrowserDaoMaster(db);
            daoSession = daoMaster.newSession();
            searchHistoryDao = daoSession.getSearchHistoryDao();
            websiteDao = daoSession.getWebsiteDao();
            offlinePageDao = daoSession.getOfflinePageDao();
            websiteResDao = daoSession.getWebsiteResDao();
            adblockMarkAdDao = daoSession.getAdblockMarkAdDao();
            themeInfoDao = daoSession.getThemeInfoDao();
            initialized = true;
        }
    }

    /**
     * Upserts by file path: an existing row with the same path takes the new created time, file
     * name and url and keeps its own id, and the passed page object is not inserted; otherwise the
     * page is inserted as given. A null page throws inside the try and is only logged.
     */
    public void addOfflinePage(OfflinePage page) {
        try {
            QueryBuilder<OfflinePage> qb = offlinePageDao.queryBuilder().where(OfflinePageDao.Properties.filePath.eq(page.getFilePath()));
            if (qb.count() > 0) {
                OfflinePage item = qb.list().get(0);
                item.setCreated(page.getCreated());
                item.setFileName(page.getFileName());
                item.setUrl(page.getUrl());
                offlinePageDao.update(item);
            } else {
                offlinePageDao.insert(page);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert failures, such as a duplicate id, are dropped without logging.
     */
    public void saveTheme(ThemeInfo info) {
        try {
            themeInfoDao.insert(info);
        } catch (Exception e) {
        }
    }

    public void insertWebsite(Website website) {
        websiteDao.insert(website);
    }

    /**
     * Keeps one row per keyword: repeating a search only refreshes its created time, which moves
     * it to the top of getSearchHistories.
     */
    public void addSearchHistory(String keyword) {
        try {
            QueryBuilder<SearchHistory> qb = searchHistoryDao.queryBuilder();
            qb.where(SearchHistoryDao.Properties.keyword.eq(keyword)).limit(1);
            if (qb.count() > 0) {
                SearchHistory history = qb.list().get(0);
                history.setCreated(System.currentTimeMillis());
                searchHistoryDao.update(history);
            } else {
                SearchHistory searchHistory = new SearchHistory(null, keyword, System.currentTimeMillis());
                searchHistoryDao.insert(searchHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds count to the blocked total of an existing domain row; a domain with no saved mark is
     * ignored rather than created, so saveMarkAd must run first for the count to be kept. Example:
     * a stored block of 5 plus count 3 stores 8.
     */
    public void saveBlockedAdCount(String domain, int count) {
        if (!TextUtils.isEmpty(domain)) {
            try {
                QueryBuilder<AdblockMarkAd> qb = adblockMarkAdDao.queryBuilder().where(AdblockMarkAdDao.Properties.domain.eq(domain));
                if (qb.count() > 0) {
                    AdblockMarkAd adblockMarkAd = qb.list().get(0);
                    adblockMarkAd.setBlock(adblockMarkAd.getBlock() + count);
                    adblockMarkAdDao.update(adblockMarkAd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts all rows in one transaction, so a failing row rolls back the whole batch; errors
     * reach the caller.
     */
    public void insertWebsites(ArrayList<Website> websites) {
        websiteDao.insertInTx(websites);
    }

    public void updateWebsites(List<Website> websites) {
        websiteDao.updateInTx(websites);
    }

    public void clearSearchHistory() {
        searchHistoryDao.deleteAll();
    }

    public void deleteOfflinePage(OfflinePage offlinePage) {
        offlinePageDao.delete(offlinePage);
    }

    public void deleteWebsite(Website website) {
        websiteDao.delete(website);
    }

    public void insertWebsiteRes(ArrayList<WebsiteRes> res) {
        websiteResDao.insertInTx(res);
    }

    public void insertThemes(List<ThemeInfo> info) {
        try {
            themeInfoDao.insertInTx(info);
        } catch (Exception e) {
        }
    }

    /**
     * Exact string match on url.
     */
    public boolean hasWebsite(String url) {
        return websiteDao.queryBuilder()
                .where(WebsiteDao.Properties.url.eq(url))
                .count() > 0;
    }

    /**
     * Returns the first resource whose url contains keyword as a substring under SQL LIKE, or null
     * when none matches; % or _ inside keyword act as wildcards, and a null keyword is matched as
     * the text "null".
     */
    public WebsiteRes findWebsiteRes(String keyword) {
        WebsiteRes res = null;
        QueryBuilder<WebsiteRes> qb = websiteResDao.queryBuilder().where(WebsiteResDao.Properties.url.like("%" + keyword + "%"));
        if (qb.count() > 0) {
            res = qb.list().get(0);
        }
        return res;
    }

    public ArrayList<Website> getWebsites() {
        return (ArrayList<Website>) websiteDao.queryBuilder()
                .orderAsc(WebsiteDao.Properties.sort)
                .list();
    }

    public void deleteThemes(List<ThemeInfo> info) {
        try {
            themeInfoDao.deleteInTx(info);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the largest sort value, or 0 when there are no websites. Example: sorts 1, 4 and 2
     * give 4.
     */
    public int getMaxWebsiteSort() {
        int sort = 0;
        QueryBuilder<Website> qb = websiteDao.queryBuilder().orderDesc(WebsiteDao.Properties.sort).limit(1);
        if (qb.count() > 0) {
            Website item = qb.list().get(0);
            sort = item.getSort().intValue();
        }
        return sort;
    }

    /**
     * Deletes every row for the domain directly in SQL; entities already loaded stay in the
     * session's identity cache.
     */
    public void deleteAdblockRule(String domain) {
        adblockMarkAdDao.queryBuilder()
                .where(AdblockMarkAdDao.Properties.domain.eq(domain))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public ArrayList<OfflinePage> getOfflinePages() {
        return (ArrayList<OfflinePage>) offlinePageDao.queryBuilder()
                .orderDesc(OfflinePageDao.Properties.created)
                .list();
    }

    public void clearOfflinePages() {
        offlinePageDao.deleteAll();
    }

    /**
     * True when the resource table has no rows.
     */
    public boolean isWebsiteResEmpty() {
        return websiteResDao.queryBuilder().limit(1).count() <= 0;
    }

    public List<AdblockMarkAd> getMarkAds() {
        return adblockMarkAdDao.queryBuilder().list();
    }

    /**
     * Returns null, not an empty list, when loading fails.
     */
    public List<ThemeInfo> getThemes() {
        List<ThemeInfo> list = null;
        try {
            list = themeInfoDao.loadAll();
        } catch (Exception e) {
        }
        return list;
    }
}
