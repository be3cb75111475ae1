/*
 * Keeps a recent-first list of saved accounts for two sites and can switch between them. Each
 * account is stored through GlobalSettings under an id derived from its email plus a "cn" or "com"
 * suffix. addUser records the signed-in account with its cookie for the current site's API URL and
 * marks it as last used. switchUser and activateCurrentUser select the site from the account's
 * type and write its stored cookie back into CookieCache. getUsers and the region methods rebuild
 * account lists from the id list, and static helpers blank stored or cached cookies.
 */
package com.brinerix.trader.ui.account.usermanager;

import android.content.Context;

import com.o.android.codec.JsonCodec;
import com.o.android.net.CookieCache;
import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * There is one shared instance, so the list fields and url hold whatever the most recent call left
 * in them; each list method allocates a fresh list, so earlier returned lists are not changed
 * later.
 */
public final class UserManager {
    private List<User> users;
    private List<User> cnUsers;
    private List<User> comUsers;
    private List<User> allUsers;
    private List<String> userIds;
    private static UserManager instance = new UserManager();

    /**
     * Set to the current site's API URL just before each cookie read or write, and shared between
     * addUser, switchUser and activateCurrentUser.
     */
    URL url;
    String baseUrl;
    String siteSuffix;

    public static UserManager getInstance() {
        return instance;
    }

    private UserManager() {

    }
    /**
     * Loads each saved id in stored order, which is most recent first, and skips users with an
     * empty accountEmail. It then sorts by type. Collections.sort is stable, so recency order is
     * kept within a type: ids [a(type 1), b(type 0), c(type 1)] give [b, a, c].
     */
    public List<User> getUsers(Context c) {
        users = new ArrayList<User>();
        userIds = GlobalSettings.getUserIdList(c);

        // An empty id list returns an empty list, never null.
        if (userIds.size() == 0) {
            return users;
        }

        for (String userId : userIds) {
            User user = GlobalSettings.getUser(c, userId);
            if(!StringUtil.isEmpty(user.accountEmail)){
                users.add(user);
            }
        }
// 排序：先国内版后国际版
        Collections.sort(users, new Comparator() {
            public int compare(final Object obj1,final Object obj2){
                User o1, o2;
                o1 = (User) obj1;
                o2 = (User) obj2;
                return o1.type- o2.type;
            }

        });
        return users;
    }

    /**
     * On the default site only type 0 users are kept; otherwise only type 1. A user of any other
     * type appears in neither list.
     */
    public List<User> getUsersForRegion(Context c){
        if (SiteSettings.isDefaultSite(c)) {
            cnUsers = new ArrayList<User>();
            allUsers = getUsers(c);
            for (User user: allUsers) {
                if (user.type==0) {
                    cnUsers.add(user);
                }
            }
            return cnUsers;
        }
        else {
            return getComUsers(c);
        }
    }

    private List<User> getComUsers(Context c){
        allUsers = getUsers(c);
        comUsers = new ArrayList<User>();
        for (User user: allUsers) {
            if (user.type==1) {
                comUsers.add(user);
            }
        }
        return comUsers;
    }


    /**
     * The site is selected before the URL is built because getApiUrl reads the site setting, so
     * the cookie is cached under the API URL that matches the account's type.
     */
    public void activateCurrentUser(Context c) {
        User user = getCurrentUser(c);
        if(user.type==0) {
            SiteSettings.setDefaultSite(c);
        }
        else {
            SiteSettings.setAltSite(c);
        }
        try {
            url = new URL(getApiUrl(c));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // restore cached cookie for the currently active user.
        if(user.cookie!=null)
            CookieCache.saveCookie(c, url, user.cookie);
    }

    /**
     * The id formula here is the same one saveUserIdToList uses, so both produce the same id. The
     * cookie saved with the user is whatever CookieCache holds for the current site's API URL at
     * this moment. Writing "lastUserId" last makes this the account getCurrentUser returns.
     */
    public void addUser(String accountEmail, String id, Context c) {

        String userId = DensityUtil.encode(accountEmail + (SiteSettings.isDefaultSite(c)?"cn":"com"));
        saveUserIdToList(c, accountEmail);

        User user = new User();
        user.accountEmail = accountEmail;
        user.type = SiteSettings.isDefaultSite(c)? 0 : 1;
        user.userId = userId;
        user.id = id;
        try {
            url = new URL(getApiUrl(c));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        user.cookie = CookieCache.getCookie(c, url);
        GlobalSettings.saveUser(c, userId, user);

        GlobalSettings.setPref(c, "lastUserId", userId);
    }

    private static String getApiUrl(Context c) {
        return SiteSettings.isDefaultSite(c)? HttpRequester.URL_OKCOIN_API: HttpRequester.URL_OKCOIN_API_COM;
    }

    /**
     * Type 0 maps to the default-site URL; any other value maps to the alternate one.
     */
    static String getApiUrlByType(int type) {
        return type == 0? HttpRequester.URL_OKCOIN_API: HttpRequester.URL_OKCOIN_API_COM;
    }

    /**
     * Resolves the account through the "lastUserId" preference that addUser writes.
     */
    public static User getCurrentUser(Context c) {
        String lastUserId = GlobalSettings.getLastUserId(c);
        return GlobalSettings.getUser(c, lastUserId);
    }

    /**
     * Unlike activateCurrentUser, this replaces the stored account email with the user's and
     * leaves "lastUserId" as it was.
     */
    public void switchUser(Context c, User user) {
        if(user.type==0) {
            SiteSettings.setDefaultSite(c);
        }
        else {
            SiteSettings.setAltSite(c);
        }

        GlobalSettings.clearAccountEmail(c);
        GlobalSettings.setAccountPref(c, "accountEmail", user.accountEmail);
        try {
            url = new URL(getApiUrl(c));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // restore cached cookie for the currently active user.
        if(user.cookie!=null)
            CookieCache.saveCookie(c, url, user.cookie);
    }

    /**
     * An existing id is moved to the front. A new id is inserted at the front, and when ten ids
     * are already stored the last one is dropped first, so the list never grows past ten. For
     * example, [i1..i10] plus a new x gives [x, i1..i9].
     */
    public static void saveUserIdToList(Context c, String accountEmail) {
        String userId = DensityUtil.encode(accountEmail + (SiteSettings.isDefaultSite(c)?"cn":"com"));
        List<String> userIds = GlobalSettings.getUserIdList(c);
        if(userIds.contains(userId)) {
            userIds.remove(userId);
            userIds.add(0, userId);
        }
        else {
            if(userIds.size() < 10) {
                userIds.add(0, userId);
            }
            else {
                userIds.remove(userIds.size()-1);
                userIds.add(0, userId);
            }
        }
        try {
            // Any exception from encoding or saving the list is caught here, and the caller is not
            // told.
            GlobalSettings.setPref(c, "userIdList", JsonCodec.toJson(userIds));
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the id of the signed-in account from its email and the current site, then stores an
     * empty cookie for it. A later switch or activation then writes "" into CookieCache instead of
     * the old cookie.
     */
    public static void clearUserCookie(Context c) {
        String userId = DensityUtil.encode(GlobalSettings.getAccountEmail(c) + (SiteSettings.isDefaultSite(c)?"cn":"com"));
        User user = GlobalSettings.getUser(c, userId);
        user.cookie = "";
        GlobalSettings.saveUser(c, userId, user);
    }

    // Clear the cookie stored for the site that is not currently selected
    public static void clearCurrentSiteCookie (Context c) {
        // Picks the type opposite to the current site: on the default site this is 1, otherwise 0.
        String url = getApiUrlByType(SiteSettings.isDefaultSite(c)? 1: 0);
        try {
            CookieCache.saveCookie(c, new URL(url), "");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blanks the cached cookies for both API URLs; the cookies saved inside User records are left
     * as they are.
     */
    public static void clearAllCookies (Context c) {
        String urlCN = getApiUrlByType(0);
        String urlCOM = getApiUrlByType(1);
        try {
            URL url = new URL(urlCN);
            URL urlCom = new URL(urlCOM);
            CookieCache.saveCookie(c, url, "");
            CookieCache.saveCookie(c, urlCom, "");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    final class UserRecord {
        public String userId;
        public int type;
        public User user;
        public boolean isCurrent;
        public boolean hasCookie;
    }
}
