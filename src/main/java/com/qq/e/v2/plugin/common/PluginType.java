/*
 * The plugin kinds whose names go into requests as the plugintype parameter.
 */
package com.qq.e.v2.plugin.common;

public enum PluginType
{
    SPLASH, FEEDS
}
