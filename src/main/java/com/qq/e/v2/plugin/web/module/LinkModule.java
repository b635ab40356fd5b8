package com.qq.e.v2.plugin.web.module;

/** Opens the page's link in the browser. */
public final class LinkModule extends ViewUrlModule {

  private static final LinkModule INSTANCE = new LinkModule();

  private LinkModule() {
    // The page calls it as module "link".
    super("link", null);
  }

  public static LinkModule getInstance() {
    return INSTANCE;
  }
}
