package lib.util.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in memory: a later cookie with the same name, domain and path replaces the earlier
 * one, and expired ones are dropped.
 */
public class CookieStores {
    protected final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public static CookieStores create() {
        return new CookieStores();
    }

    static String key(Cookie cookie) {
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    synchronized void add(List<Cookie> added) {
        for (Cookie cookie : added) {
            cookies.put(key(cookie), cookie);
        }
        removeExpired();
        changed();
    }

    synchronized List<Cookie> get(HttpUrl url) {
        if (removeExpired()) {
            changed();
        }
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    private boolean removeExpired() {
        long now = System.currentTimeMillis();
        boolean removed = false;
        for (Iterator<Cookie> it = cookies.values().iterator(); it.hasNext(); ) {
            if (it.next().expiresAt() <= now) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Called after every change; a store that keeps its cookies elsewhere writes them here.
     */
    void changed() {
    }
}
