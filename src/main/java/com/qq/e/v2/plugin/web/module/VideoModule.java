package com.qq.e.v2.plugin.web.module;

/** Opens the page's video in the app that shows videos. */
public final class VideoModule extends ViewUrlModule {

  private static final VideoModule INSTANCE = new VideoModule();

  private VideoModule() {
    super("video", "video/*");
  }

  public static VideoModule getInstance() {
    return INSTANCE;
  }
}
