// Stand-in for JPush's cn.jpush.android.api.JPushInterface (a push service, not to be had here).
// It keeps its state (initialised, stopped, alias, tags) in the app's preferences file
// "jpush_stand_in"; there is no push server. A push reaches the app as the broadcast the
// manifest routes to its receiver (e.g. action cn.jpush.android.intent.NOTIFICATION_OPENED).
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static final String PREFERENCES = "jpush_stand_in";

    private static SharedPreferences state(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        state(context).edit().putBoolean("initialised", true).apply();
    }

    public static boolean isPushStopped(Context context) {
        return state(context).getBoolean("stopped", false);
    }

    public static void resumePush(Context context) {
        state(context).edit().putBoolean("stopped", false).apply();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        state(context).edit().putString("alias", alias).apply();
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        state(context).edit().putStringSet("tags", new HashSet<String>(tags)).apply();
    }
}
