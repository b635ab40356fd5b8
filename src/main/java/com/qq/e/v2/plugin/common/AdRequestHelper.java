/*
 * Static helpers that add the ad server's query parameters to a request and turn its answer into
 * AdData. addAdRequestParams reads the app id and network from GDTADManager, so GDTADManager.init
 * must have run first, or the device status is null.
 */
package com.qq.e.v2.plugin.common;

import com.qq.e.v2.managers.GDTADManager;
import com.qq.e.v2.net.GDTADNetRequest;
import com.qq.e.v2.util.GDTLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters of the requests to the ad server, and its answer: {"ret":0,"list":[ad, ...]},
 * where a ret other than 0 is an error.
 */
public final class AdRequestHelper
{

    private AdRequestHelper()
    {
    }

    public static void addAdRequestParams(GDTADNetRequest request, GDTADManager manager, String placementId, int count, PluginType type)
    {
        request.addPara("appid", manager.getAppId());
        request.addPara("posid", placementId);
        request.addPara("count", String.valueOf(count));
        request.addPara("plugintype", type.name());
        // Sends the NetworkType constant's name, e.g. WIFI or NET_4G.
        request.addPara("network", manager.getDeviceStatus().getNetworkType().name());
    }

    /** The answer's ads; empty for an error answer or one that is not JSON. */
    public static List<AdData> parseAdList(Object result)
    {
        List<AdData> ads = new ArrayList<AdData>();
        try
        {
            // String.valueOf turns a null result into "null", which fails to parse, so the catch
            // below gives an empty list.
            JSONObject answer = new JSONObject(String.valueOf(result));
            // A missing ret defaults to -1 and counts as an error. Example:
            // {"ret":0,"list":[{…},{…}]} gives two ads; {"ret":3} gives none.
            if(answer.optInt("ret", -1) != 0)
            {
                GDTLogger.e("ad server answered an error: " + answer);
                return ads;
            }
            JSONArray list = answer.optJSONArray("list");
            // A missing list gives no ads; an entry that is not an object throws, and the ads
            // before it are kept.
            for(int i = 0; list != null && i < list.length(); i++)
                ads.add(new AdData(list.getJSONObject(i)));
        }
        catch(JSONException e)
        {
            GDTLogger.e("ad server's answer is not an ad list", e);
        }
        return ads;
    }

    public static void addAntiSpamInfo(GDTADNetRequest request, String info)
    {
        request.addPara("antispam", info);
    }

    public static void addExposureInfo(GDTADNetRequest request, long playDuration, int count)
    {
        request.addPara("playtime", String.valueOf(playDuration));
        // Replaces any earlier count on the same request, such as the one from addAdRequestParams.
        request.addPara("count", String.valueOf(count));
    }
}
