/*
 * ViewFlipper whose detach, on API level 7 and later, tolerates an IllegalArgumentException from
 * the framework detach by logging a warning, and then stops flipping in every case.
 */
package net.kk.yalta.ui.components;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ViewFlipper;

public class FixedViewFlipper extends ViewFlipper {
    public FixedViewFlipper(Context context) {
        super(context);
    }

    public FixedViewFlipper(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public void onDetachedFromWindow(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1){
            try {
                super.onDetachedFromWindow();
            } catch (IllegalArgumentException e) {
                Log.w("BabyLon", "Android project  issue 6191  workaround.");
            } finally{
                // Runs even when detach threw, so the flipping does not keep going after the view
                // has left the window.
                super.stopFlipping();
            }
        } else {
            super.onDetachedFromWindow();
        }
    }
}
