/*
 * Builds one instance of each of the three DAOs for a single session and registers each under its
 * entity class. Generic session calls on a Bookmark, AdblockWhitelist or UserAgent therefore reach
 * the matching DAO. The configs come from the DaoMaster's map and are cloned first, so each
 * session gets its own identity scope without disturbing the shared configs.
 */
package com.vs.browser.core.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session of the core database: bookmarks and history, the ad-block whitelist and user agents.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookmarkConfig;
    private final DaoConfig adblockWhitelistConfig;
    private final DaoConfig userAgentConfig;

    private final BookmarkDao bookmarkDao;
    private final AdblockWhitelistDao adblockWhitelistDao;
    private final UserAgentDao userAgentDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone leaves the shared config untouched, and initIdentityScope then gives this copy
        // its own cache of the chosen type, or none for IdentityScopeType.None. If the DAO class
        // was not registered in DaoMaster, get returns null and this line throws
        // NullPointerException.
        bookmarkConfig = daoConfigMap.get(BookmarkDao.class).clone();
        bookmarkConfig.initIdentityScope(type);

        adblockWhitelistConfig = daoConfigMap.get(AdblockWhitelistDao.class).clone();
        adblockWhitelistConfig.initIdentityScope(type);

        userAgentConfig = daoConfigMap.get(UserAgentDao.class).clone();
        userAgentConfig.initIdentityScope(type);

        bookmarkDao = new BookmarkDao(bookmarkConfig, this);
        adblockWhitelistDao = new AdblockWhitelistDao(adblockWhitelistConfig, this);
        userAgentDao = new UserAgentDao(userAgentConfig, this);

        // registerDao maps each entity class to its DAO, which AbstractDaoSession uses when
        // insert, update, delete and load are called with an entity.
        registerDao(Bookmark.class, bookmarkDao);
        registerDao(AdblockWhitelist.class, adblockWhitelistDao);
        registerDao(UserAgent.class, userAgentDao);
    }

    public BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

    public AdblockWhitelistDao getAdblockWhitelistDao() {
        return adblockWhitelistDao;
    }

    public UserAgentDao getUserAgentDao() {
        return userAgentDao;
    }
}
