package lib.util.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in the context's SharedPreferences, so that they outlive the client and the process.
 * Each cookie is saved in its Set-Cookie form under its name, domain and path.
 */
public class ContextCookieStores extends CookieStores {
    private final SharedPreferences preferences;

    private ContextCookieStores(SharedPreferences preferences) {
        this.preferences = preferences;
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String domain = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            Cookie cookie = Cookie.parse(HttpUrl.parse("http://" + domain + "/"), String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(key(cookie), cookie);
            }
        }
    }

    public static ContextCookieStores create(Context context) {
        return new ContextCookieStores(context.getSharedPreferences("lib.util.cookie", Context.MODE_PRIVATE));
    }

    @Override
    void changed() {
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue().toString());
        }
        editor.apply();
    }
}
