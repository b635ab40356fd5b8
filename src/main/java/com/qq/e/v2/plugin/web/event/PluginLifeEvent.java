package com.qq.e.v2.plugin.web.event;

import org.json.JSONObject;

/** A step in the life of the ad page, with the data the page gave, if any. */
public final class PluginLifeEvent {

  public enum Type {
    /**
     * The page's action strings must match these names exactly, since AdModule looks them up with
     * valueOf.
     */
    ADReady, ADLoadSucc, ADLoadFail, ResourceLoadFail
  }

  private final Type type;
  private final JSONObject data;

  public PluginLifeEvent(Type type, JSONObject data) {
    this.type = type;
    this.data = data;
  }

  public Type getType() {
    return type;
  }

  public JSONObject getData() {
    return data;
  }

  @Override
  public String toString() {
    return data == null ? type.name() : type + " " + data;
  }
}
