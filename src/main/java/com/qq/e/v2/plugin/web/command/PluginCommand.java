/*
 * One command for the page, serialized by toJSON into the object that PluginBridge.sendCommand
 * passes to onPluginCommand.
 */
package com.qq.e.v2.plugin.web.command;

import org.json.JSONException;
import org.json.JSONObject;

/** A command to the page: a name and an optional parameter. */
public final class PluginCommand {

  private final String name;
  private final Object param;

  public PluginCommand(String name) {
    this(name, null);
  }

  public PluginCommand(String name, Object param) {
    this.name = name;
    this.param = param;
  }

  public String toJSON() {
    try {
      // putOpt leaves out a null param, so new PluginCommand("onDrawFinished") gives
      // {"name":"onDrawFinished"}.
      return new JSONObject().put("name", name).putOpt("param", param).toString();
    } catch (JSONException e) {
      // Rethrown unchecked, so callers need not catch the JSON library's checked exception.
      throw new IllegalArgumentException(e);
    }
  }
}
