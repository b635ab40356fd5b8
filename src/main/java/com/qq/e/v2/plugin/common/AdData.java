/*
 * A read-only view of one ad's JSON object from the server's list; only code in this package, such
 * as AdRequestHelper.parseAdList, creates one.
 */
package com.qq.e.v2.plugin.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** One ad of the ad server's answer. */
public final class AdData
{

    private final JSONObject json;

    AdData(JSONObject json)
    {
        this.json = json;
    }

    public String getChargeType()
    {
        // A missing field gives optString's default instead of null.
        return json.optString("charge_type");
    }

    public String getClickUrl()
    {
        return json.optString("click_url");
    }

    public String getExposureUrl()
    {
        return json.optString("exposure_url");
    }

    /** All the ad's fields, by name. */
    public Map<String, Object> getExtras()
    {
        // A new map on each call, so changing it leaves the JSON unchanged, though nested JSON
        // objects and arrays are the same instances.
        Map<String, Object> extras = new HashMap<String, Object>();
        for(Iterator<String> keys = json.keys(); keys.hasNext();)
        {
            String key = keys.next();
            extras.put(key, json.opt(key));
        }
        return extras;
    }
}
