package com.qq.e.v2.plugin.splash;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Counts today's splash requests and keeps the last load time for each network type. */
final class SplashRequestCounter
{

    private final SharedPreferences prefs;

    SplashRequestCounter(Context context)
    {
        prefs = context.getSharedPreferences("gdt_splash_requests", Context.MODE_PRIVATE);
    }

    /** Today's count of requests, this one included. */
    synchronized int countRequest()
    {
        // Uses the device's local time zone. A new day restarts the count at 1.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        int count = today.equals(prefs.getString("day", null)) ? prefs.getInt("count", 0) + 1 : 1;
        // apply writes in the background. synchronized keeps two callers from getting the same
        // count.
        prefs.edit().putString("day", today).putInt("count", count).apply();
        return count;
    }

    void recordLoadTime(String networkTypeName, long millis)
    {
        prefs.edit().putLong("loadtime_" + networkTypeName, millis).apply();
    }
}
