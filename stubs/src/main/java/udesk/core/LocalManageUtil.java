// Stand-in for Udesk's LocalManageUtil (chat SDK, not served): saves the system locale and applies it to a context's resources.
package udesk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import java.util.Locale;

public class LocalManageUtil {
    private static SharedPreferences sp(Context c) { return c.getSharedPreferences("udesk_locale", Context.MODE_PRIVATE); }

    public static void saveSystemCurrentLanguage(Context c) {
        sp(c).edit().putString("system", c.getResources().getConfiguration().locale.toLanguageTag()).apply();
    }

    public static void setApplicationLanguage(Context c) {
        String tag = sp(c).getString("system", null);
        if (tag == null) return;
        Resources res = c.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(Locale.forLanguageTag(tag));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static void onConfigurationChanged(Context c) {
        saveSystemCurrentLanguage(c);
        setApplicationLanguage(c);
    }
}
