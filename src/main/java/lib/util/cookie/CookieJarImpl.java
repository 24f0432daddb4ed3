package lib.util.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * An okhttp3 CookieJar that keeps what servers set in the given store and sends back what matches.
 */
public class CookieJarImpl implements CookieJar {
    private final CookieStores store;

    public CookieJarImpl(CookieStores store) {
        this.store = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        store.add(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.get(url);
    }
}
