/*
 * Holds ad settings in two concurrent maps: a global key-to-value map, seeded with defaults in the
 * constructor, and a map of per-placement maps. setDEVCodeSetting writes to one or the other.
 * getInteger and getString read only the global map. getStringForPlacement prefers the placement's
 * own value and falls back to the global one.
 */
package com.qq.e.v2.managers.setting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings: a value for all placements, which one placement's own value overrides. The app
 * sets them with setDEVCodeSetting; the defaults below stand until it does.
 */
public final class SM
{

    private final Map<String, Object> settings = new ConcurrentHashMap<String, Object>();
    private final Map<String, Map<String, Object>> placementSettings = new ConcurrentHashMap<String, Map<String, Object>>();

    public SM()
    {
        settings.put("spl_conn", 0x7fffffff); // every network type's bit
        settings.put("spl_maxrn", Integer.MAX_VALUE); // no limit
        settings.put("spl_ltime", 2000);
        settings.put("spl_exptime", 5000);
        settings.put("feedsADExposureTime", 1000);
        settings.put("feedsADURL", "http://mi.gdt.qq.com/feeds.html");
        settings.put("feedsADURL2", "http://mi.gdt.qq.com/feedsad.html");
    }

    /**
     * Returns null when the key is absent; a value stored under the key as another type makes the
     * cast throw ClassCastException.
     */
    public Integer getInteger(String key)
    {
        return (Integer)settings.get(key);
    }

    public String getString(String key)
    {
        return (String)settings.get(key);
    }

    /**
     * Example: with feedsADURL set only globally, a placement with no map, or no feedsADURL key,
     * gets the global string; once that placement sets its own, only it gets the new one.
     */
    public String getStringForPlacement(String key, String placementId)
    {
        Map<String, Object> placement = placementSettings.get(placementId);
        Object value = placement == null ? null : placement.get(key);
        return value != null ? (String)value : getString(key);
    }

    public void setDEVCodeSetting(String key, Object value)
    {
        // ConcurrentHashMap rejects null keys and values, so a null here throws
        // NullPointerException; a repeated key replaces the earlier value.
        settings.put(key, value);
    }

    public void setDEVCodeSetting(String key, Object value, String placementId)
    {
        Map<String, Object> placement = placementSettings.get(placementId);
        if(placement == null)
        {
            // A placement's map is made on its first setting.
            placement = new ConcurrentHashMap<String, Object>();
            placementSettings.put(placementId, placement);
        }
        placement.put(key, value);
    }
}
