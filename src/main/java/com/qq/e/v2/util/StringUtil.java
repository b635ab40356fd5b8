/*
 * Holds isEmpty, a null-safe test for a missing or zero-length string.
 */
package com.qq.e.v2.util;

public final class StringUtil
{

    private StringUtil()
    {
    }

    public static boolean isEmpty(String s)
    {
        // A string of spaces counts as not empty.
        return s == null || s.length() == 0;
    }
}
