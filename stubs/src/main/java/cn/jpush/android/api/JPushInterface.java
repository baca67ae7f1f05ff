// Stand-in for JPush's JPushInterface (push service SDK, not served): keeps the debug flag and the init context.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    static boolean debug;
    static Context context;

    public static void setDebugMode(boolean on) { debug = on; }

    public static void init(Context c) { context = c.getApplicationContext(); }
}
