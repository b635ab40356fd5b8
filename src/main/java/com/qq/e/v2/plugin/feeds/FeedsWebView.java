/*
 * Web view shared by both feeds hosts; it sizes itself from the available width and calls
 * onDrawFinished after every draw.
 */
package com.qq.e.v2.plugin.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;

import com.qq.e.v2.plugin.web.PluginHost;
import com.qq.e.v2.plugin.web.PluginWebView;
import com.qq.e.v2.util.GDTLogger;

public final class FeedsWebView extends PluginWebView {

  public FeedsWebView(Context context, PluginHost host) {
    super(context, host);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    onDrawFinished();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width is taken from the spec size whatever its mode, and heightMeasureSpec is ignored.
    // For example at density 2 and width 720 px: (720 - 2×20) × 0.56 = 380.8, plus 320 gives
    // 700.8, rounded up to 701.
    int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
    // Height scales with the width minus side margins, plus a fixed area below the media.
    int desiredHeight = (int) Math.ceil((desiredWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
        getContext().getResources().getDisplayMetrics()) * 2) * 0.56
        + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
        getContext().getResources().getDisplayMetrics()));
    GDTLogger.d("onMeasure" + desiredWidth + "," + desiredHeight);
    setMeasuredDimension(desiredWidth, desiredHeight);
  }
}
