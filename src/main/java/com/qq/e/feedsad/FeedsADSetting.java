package com.qq.e.feedsad;

import com.qq.e.feeds.FeedsSetting;

/** What the app sets for a feed ad with data: the same as for a feed ad. */
public class FeedsADSetting extends FeedsSetting {
}
