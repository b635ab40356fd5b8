/*
 * The report module named "click": page calls to that module send the click report, and one shared
 * instance serves every web view.
 */
package com.qq.e.v2.plugin.web.module;

/** Sends the page's click report. */
public final class ClickModule extends ReportModule {

  private static final ClickModule INSTANCE = new ClickModule();

  private ClickModule() {
    super("click");
  }

  public static ClickModule getInstance() {
    return INSTANCE;
  }
}
