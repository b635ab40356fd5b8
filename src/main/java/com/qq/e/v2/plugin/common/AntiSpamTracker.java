package com.qq.e.v2.plugin.common;

import android.view.MotionEvent;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/** Records how an ad was touched and when it was shown and clicked, for the click report. */
public final class AntiSpamTracker
{

    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private long startTime;
    private long clickTime;

    /** Records where the touch goes down and up on the view, and leaves the touch to the view. */
    public void attachView(View view)
    {
        // Replaces any touch listener the view already had.
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    downX = event.getX();
                    downY = event.getY();
                } else
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    upX = event.getX();
                    upY = event.getY();
                }
                // Returning false lets the view still handle the touch, so its clicks keep
                // working.
                return false;
            }
        });
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setClickTime(long clickTime)
    {
        this.clickTime = clickTime;
    }

    public String getAntiSpamInfo() throws JSONException
    {
        JSONObject info = new JSONObject();
        // Coordinates are relative to the view. Each field stays 0 until its matching event or
        // setter call.
        info.put("down_x", downX);
        info.put("down_y", downY);
        info.put("up_x", upX);
        info.put("up_y", upY);
        info.put("start_time", startTime);
        info.put("click_time", clickTime);
        return info.toString();
    }
}
