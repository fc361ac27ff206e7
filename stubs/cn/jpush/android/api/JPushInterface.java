package cn.jpush.android.api;

import android.content.Context;

/** Push-service stand-in for JPush: keeps the alias and whether push is stopped. */
public class JPushInterface {

    public static String alias;
    private static boolean stopped;

    /**
     * Stores alias immediately, ignoring sequence; real JPush sets it asynchronously.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }
}
