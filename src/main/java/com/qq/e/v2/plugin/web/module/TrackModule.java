/*
 * A single shared report module named "track", created at class load and returned by getInstance.
 */
package com.qq.e.v2.plugin.web.module;

/** Sends the page's track report. */
public final class TrackModule extends ReportModule {

  private static final TrackModule INSTANCE = new TrackModule();

  private TrackModule() {
    super("track");
  }

  public static TrackModule getInstance() {
    return INSTANCE;
  }
}
