/*
 * Shows a centered popup while a voice message is recorded, built once from an inflated layout
 * whose parts are kept as fields. While recording, callers update it: setAmplitude swaps the level
 * image, setLeftTime switches the caption to a countdown and vibrates at ten seconds, and
 * showCancelImage toggles between the recording panel and the cancel panel. getBottomLocation
 * reports a screen point just below the content, and dismiss closes the popup.
 */
package net.kk.yalta.ui.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.kk.yalta.R;

public class RecordPopupWindow {
    private static final String TAG = "RecordPopupWindow";
    
    private View mRootView;
    
    /**
     * view of record display
     */
    private View mRecordLayout;
    
    /**
     * view of cancel send record
     */
    private View mCancelLayout;
    
    private ImageView mAmpView;
    
    private TextView mRecordDescriptionView;
    
    /**
     * Gap in dp that getBottomLocation adds below the content after scaling it by screen density.
     */
    private static final int DEFAULT_PADDING = 50;
    
    private PopupWindow mPopupWindow;
    
    private Context mContext;
    
    /**
     * The layout is inflated without a parent, so the root is given wrap-content parameters before
     * it becomes the popup content.
     */
    public RecordPopupWindow(Context context) {
        mContext = context;
        mPopupWindow = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.edu_record_layout, null);
        mRecordLayout = mRootView.findViewById(R.id.record_layout);
        mCancelLayout = mRootView.findViewById(R.id.cancel_record_layout);
        mAmpView = (ImageView) mRootView.findViewById(R.id.record_img);
        mRecordDescriptionView = (TextView) mRootView.findViewById(R.id.record_description);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mPopupWindow.setContentView(mRootView);
    }
    
    public void show(View anchorView) {
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(mRootView);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int popupWidth = mRootView.getMeasuredWidth();
        int popupHeight = mRootView.getMeasuredHeight();
        int left = (screenWidth - popupWidth) / 2;
        int top = (screenHeight - popupHeight) / 2;
        
        // Resets the caption to the slide-up hint; 60 is above the countdown threshold and is not
        // 10, so the phone does not vibrate.
        setLeftTime(60);
        
        // Gravity.CENTER with zero offsets centers the popup in the anchor's window; the anchor
        // only supplies that window.
        mPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }
    
    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }
    
    /**
     * Dismisses only a showing popup, so extra calls do nothing.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
    
    /**
     * Fills the caller's two-element array with the content's on-screen x,y and moves y down by
     * the measured height plus the scaled padding. For example, a top of 800, a height of 300 and
     * a density of 2 give 800+300+100=1200. The height comes from the measure call in show. When
     * the root is null, the array is returned unchanged.
     */
    public int[] getBottomLocation(int[] location) {
        if (mRootView != null) {
            int paddingBottom = DEFAULT_PADDING
                    * (int) mContext.getApplicationContext().getResources().getDisplayMetrics().density;
            mRootView.getLocationOnScreen(location);
            location[1] =  location[1] + mRootView.getMeasuredHeight() + paddingBottom;
        }
        return location;
    }

    /**
     * Truncates the amplitude toward zero and picks one of four level images: 0–1 gives level 1,
     * 2–3 gives level 2, 4–5 gives level 3, and anything else gives level 4, including 6 and up
     * and negative values. For example, 3.9 becomes 3 and shows level 2.
     */
    public void setAmplitude(double amplitude) {
        int resId = R.drawable.edu_record4;
        switch ((int)amplitude) {
        case 0:
        case 1:
            resId = R.drawable.edu_record1;
            break;
        case 2:
        case 3:
            resId = R.drawable.edu_record2;
            break;
        case 4:
        case 5:
            resId = R.drawable.edu_record3;
            break;
        case 6: 
        case 7: 
            resId = R.drawable.edu_record4;
            break;
        default:
            resId = R.drawable.edu_record4;
            break;
        }
        mAmpView.setImageResource(resId);
    }
    
    /**
     * Exactly one panel stays visible; GONE removes the other from layout, so the popup's size
     * follows the visible panel.
     */
    public void showCancelImage(boolean show) {
        View showView = show ? mCancelLayout : mRecordLayout; 
        View hiddenView = show ? mRecordLayout : mCancelLayout;
        showView.setVisibility(View.VISIBLE);
        hiddenView.setVisibility(View.GONE);
    }
    
    /**
     * Expects one call per remaining second. Only the exact value 10 vibrates, for 200 ms. Below
     * 10 the caption shows the formatted seconds, and 10 or more shows the slide-up hint.
     */
    public void  setLeftTime(int second) {
        Log.d(TAG, "second = " + second);
        if (second == 10) {
            //确保在最后十秒时，震动手机给用户提示。
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
        
        if (second < 10) {
            String left = 
                    String.format(mContext.getString(R.string.edu_audio_left_time_format), String.valueOf(second));
            mRecordDescriptionView.setText(left);
        } else {
            mRecordDescriptionView.setText(R.string.edu_audio_pop_slide_up);
        }
    }
}
