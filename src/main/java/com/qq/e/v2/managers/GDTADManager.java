package com.qq.e.v2.managers;

import android.content.Context;

import com.qq.e.v2.managers.setting.SM;
import com.qq.e.v2.managers.status.DeviceStatus;

/**
 * Holds what every ad view shares: the app id and context the app gave, the settings and the
 * device status.
 */
public final class GDTADManager
{

    private static final GDTADManager INSTANCE = new GDTADManager();

    private final SM sm = new SM();
    /**
     * Null until a view's constructor calls init. The device status stays null until then as well.
     */
    private volatile String appId;
    private volatile DeviceStatus deviceStatus;

    private GDTADManager()
    {
    }

    public static GDTADManager getInstance()
    {
        return INSTANCE;
    }

    public void init(Context context, String appId)
    {
        this.appId = appId;
        // Keeps the application context rather than the caller's, so the shared status never holds
        // on to an activity.
        deviceStatus = new DeviceStatus(context.getApplicationContext());
    }

    public String getAppId()
    {
        return appId;
    }

    public SM getSM()
    {
        return sm;
    }

    public DeviceStatus getDeviceStatus()
    {
        return deviceStatus;
    }
}
