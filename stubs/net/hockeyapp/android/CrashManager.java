/*
 * Stand-in for HockeySDK's CrashManager, whose crash server can't be had here. It keeps the call
 * that MainActivity makes and sends nothing.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    public static void register(Context context, String appIdentifier) {
    }
}
