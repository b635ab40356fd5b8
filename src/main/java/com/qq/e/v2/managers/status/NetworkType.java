package com.qq.e.v2.managers.status;

/** The device's network types; each has its own bit, so that a setting can be a mask of them. */
public enum NetworkType
{
    /**
     * Each value must stay a distinct power of two. For example, WIFI|NET_4G = 18 allows only
     * those two types.
     */
    UNKNOWN(1), WIFI(2), NET_2G(4), NET_3G(8), NET_4G(16);

    private final int permValue;

    NetworkType(int permValue)
    {
        this.permValue = permValue;
    }

    public int getPermValue()
    {
        return permValue;
    }
}
