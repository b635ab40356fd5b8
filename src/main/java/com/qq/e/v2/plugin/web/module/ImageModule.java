package com.qq.e.v2.plugin.web.module;

/** Opens the page's image in the app that shows images. */
public final class ImageModule extends ViewUrlModule {

  private static final ImageModule INSTANCE = new ImageModule();

  private ImageModule() {
    // The page calls it as module "image".
    super("image", "image/*");
  }

  public static ImageModule getInstance() {
    return INSTANCE;
  }
}
