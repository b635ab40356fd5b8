/*
 * The report module named "exposure": page calls to that module send the exposure report, and one
 * shared instance serves every web view.
 */
package com.qq.e.v2.plugin.web.module;

/** Sends the page's exposure report. */
public final class ExposureModule extends ReportModule {

  private static final ExposureModule INSTANCE = new ExposureModule();

  private ExposureModule() {
    super("exposure");
  }

  public static ExposureModule getInstance() {
    return INSTANCE;
  }
}
