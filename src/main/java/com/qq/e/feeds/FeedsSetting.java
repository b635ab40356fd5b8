package com.qq.e.feeds;

/** What the app sets for a feed ad: its style ID and, optionally, its background colour. */
public class FeedsSetting {

  private String styleID;
  private Integer adBackGroundColor;

  public String getStyleID() {
    return styleID;
  }

  public void setStyleID(String styleID) {
    this.styleID = styleID;
  }

  // Throws while no colour was set, so that the view keeps its own light or dark default.
  public int getAdBackGroundColor() {
    // Null means the app never called the setter, and once a colour is set it cannot be cleared
    // again.
    if (adBackGroundColor == null) {
      throw new IllegalStateException("no background colour set");
    }
    return adBackGroundColor;
  }

  public void setAdBackGroundColor(int adBackGroundColor) {
    this.adBackGroundColor = adBackGroundColor;
  }
}
