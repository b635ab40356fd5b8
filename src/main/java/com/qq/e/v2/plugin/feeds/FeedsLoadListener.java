package com.qq.e.v2.plugin.feeds;

/** Told of a feed ad's page: onLoaded may come more than once; then onReady or onFail, once. */
public interface FeedsLoadListener {
  void onReady();

  void onFail();

  void onLoaded();
}
