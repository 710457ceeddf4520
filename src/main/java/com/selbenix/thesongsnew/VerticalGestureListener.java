/*
 * Hides the support action bar on an upward fling and shows it on a downward one. Flings that
 * drift sideways more than SWIPE_MAX_OFF_PATH, or that move less than SWIPE_MIN_DISTANCE
 * vertically, change nothing.
 */
package com.selbenix.thesongsnew;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class VerticalGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final static String tag = "VerticalGestureListener";
    protected AppCompatActivity mContext;
    private ActionBar mSupportActionBar;

    /**
     * The action bar is captured once here, so the activity must have set its support action bar
     * before constructing the listener; a null bar later throws in onFling, where the exception is
     * caught and logged.
     */
    public VerticalGestureListener(AppCompatActivity context) {
        mContext = context;
        mSupportActionBar = mContext.getSupportActionBar();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        boolean result = false;
        try {

            // ignore flings with large horizontal movement
            if (Math.abs(e1.getX() - e2.getX()) > Const.SWIPE_MAX_OFF_PATH) {
                return result;
            }

            // filter short vertical movement
            if ((e1.getY() - e2.getY()) > Const.SWIPE_MIN_DISTANCE) {
                // swipe up
                if (mSupportActionBar.isShowing()) {
                    mSupportActionBar.hide();
                }
            } else if ((e2.getY() - e1.getY()) > Const.SWIPE_MIN_DISTANCE) {
                // swipe down
                if (!mSupportActionBar.isShowing()) {
                    mSupportActionBar.show();
                }
            }

            // The result is false on every path, so the fling is never reported as consumed and
            // other handlers still receive it.
            result = false;
        } catch (Exception e) {
            Log.e(tag, tag + " - " + e.toString());
        }

        return result;
    }

}
