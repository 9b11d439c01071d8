/*
 * Builds one working set of DAOs on top of the configs registered by BrowserDaoMaster. The
 * constructor copies each shared DaoConfig, gives the copy an identity scope of the requested
 * type, builds the DAO from it and registers it by entity class. Generic session calls can then
 * find the right DAO, and the getters hand out the same instances for the session's lifetime.
 */
package com.vs.browser.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class BrowserDaoSession extends AbstractDaoSession {

    /**
     * Per-session copies, so identity-scope caches are never shared between sessions or with the
     * master's map.
     */
    private final DaoConfig adblockMarkAdConfig;
    private final DaoConfig offlinePageConfig;
    private final DaoConfig searchHistoryConfig;
    private final DaoConfig themeInfoConfig;
    private final DaoConfig websiteConfig;
    private final DaoConfig websiteResConfig;

    private final AdblockMarkAdDao adblockMarkAdDao;
    private final OfflinePageDao offlinePageDao;
    private final SearchHistoryDao searchHistoryDao;
    private final ThemeInfoDao themeInfoDao;
    private final WebsiteDao websiteDao;
    private final WebsiteResDao websiteResDao;

    public BrowserDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope on this session's copy only; the
        // master's config stays without one.
        adblockMarkAdConfig = daoConfigMap.get(AdblockMarkAdDao.class).clone();
        adblockMarkAdConfig.initIdentityScope(type);

        offlinePageConfig = daoConfigMap.get(OfflinePageDao.class).clone();
        offlinePageConfig.initIdentityScope(type);

        searchHistoryConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryConfig.initIdentityScope(type);

        themeInfoConfig = daoConfigMap.get(ThemeInfoDao.class).clone();
        themeInfoConfig.initIdentityScope(type);

        websiteConfig = daoConfigMap.get(WebsiteDao.class).clone();
        websiteConfig.initIdentityScope(type);

        websiteResConfig = daoConfigMap.get(WebsiteResDao.class).clone();
        websiteResConfig.initIdentityScope(type);

        // Each DAO is built after every config is ready and receives this session, so the DAO and
        // session can refer to each other.
        adblockMarkAdDao = new AdblockMarkAdDao(adblockMarkAdConfig, this);
        offlinePageDao = new OfflinePageDao(offlinePageConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryConfig, this);
        themeInfoDao = new ThemeInfoDao(themeInfoConfig, this);
        websiteDao = new WebsiteDao(websiteConfig, this);
        websiteResDao = new WebsiteResDao(websiteResConfig, this);

        // Maps each entity class to its DAO so that generic calls such as insert(entity) on the
        // session can find the matching DAO.
        registerDao(AdblockMarkAd.class, adblockMarkAdDao);
        registerDao(OfflinePage.class, offlinePageDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(ThemeInfo.class, themeInfoDao);
        registerDao(Website.class, websiteDao);
        registerDao(WebsiteRes.class, websiteResDao);
    }

    /**
     * Returns the single instance built in the constructor; every call in the same session gets
     * the same DAO.
     */
    public AdblockMarkAdDao getAdblockMarkAdDao() {
        return adblockMarkAdDao;
    }

    public OfflinePageDao getOfflinePageDao() {
        return offlinePageDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public ThemeInfoDao getThemeInfoDao() {
        return themeInfoDao;
    }

    public WebsiteDao getWebsiteDao() {
        return websiteDao;
    }

    public WebsiteResDao getWebsiteResDao() {
        return websiteResDao;
    }

}
