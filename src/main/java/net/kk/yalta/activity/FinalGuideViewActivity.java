/*
 * Shows a three-page welcome pager with a row of indicator dots. From the last page, it records a
 * first-run flag in preferences and moves to LoginActivity. initView builds one dot and one
 * full-size image per drawable, and initDots then reads the dots back from the row by child index.
 * onPageSelected keeps currentIndex and the disabled dot in step with the pager. The touch
 * listener reads currentIndex to decide whether releasing a touch should leave the guide.
 */
package net.kk.yalta.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.adapter.ViewPagerAdapter;
import net.kk.yalta.base.BaseActivity;

public class FinalGuideViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_final_guide_view);
		initView();
	}
	ViewPager vp_pager;
	LinearLayout mradios;
    private List<View> views;
    ViewPagerAdapter adapter;
    private ImageView[] dots;
    private int currentIndex;
    List<ImageView> image_list = new ArrayList<ImageView>();
    /**
     * X position of the most recent ACTION_DOWN, compared against the position on ACTION_UP.
     */
    private int lastX = 0; 
    private int[] imageIds = new int[] { 
			R.drawable.welcome1, 
			R.drawable.welcome2,
			R.drawable.welcome3,
		};
	private void initView(){
		vp_pager =(ViewPager) findViewById(R.id.viewpager);
		mradios = (LinearLayout) findViewById(R.id.radio);
		
		for (int i = 0; i < imageIds.length; i++){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);  //创建了一个LayoutParams

			ImageView image = new ImageView(this);
			params.leftMargin = 12;//设置左边距
			params.rightMargin = 12;
			image.setLayoutParams(params);  //然后讲params内部的属性设置给imag
			image.setBackgroundDrawable(getResources().getDrawable(R.drawable.page_indicator_bg));
			//添加到布局上                        
			mradios.addView(image);  
			
			ImageView image_bg = new ImageView(this);
			image_bg.setBackgroundResource(imageIds[i]);
			image_bg.setScaleType(ImageView.ScaleType.FIT_XY);
			image_list.add(image_bg);
		}
			
		
		adapter = new ViewPagerAdapter(image_list,this);
		initDots(mradios);

		vp_pager.setAdapter(adapter);
		vp_pager.setOnPageChangeListener(this);
		vp_pager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN: 
					lastX = (int) event.getX(); 
					break; 
				case MotionEvent.ACTION_UP: 
					if(currentIndex == imageIds.length - 1)
					{
						int lastX1 = (int) event.getX();
						// Positive means the finger moved left. Down at 500 and up at 350 gives
						// 150, which leaves the guide, and a tap with no movement gives 0, which
						// also leaves. Up at 420 gives 80, which stays on the page.
						int aa = lastX - lastX1;
						if (aa > 100 || aa == 0) {
							SharedPreferences mSharedPreferences = getSharedPreferences("isFirstIn",
									MODE_PRIVATE);
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							// Committed synchronously, so the flag is stored before LoginActivity
							// starts and this screen finishes.
							editor.putString("isfirst", "isnotFirst");
							editor.commit();
							Intent intent = new Intent(FinalGuideViewActivity.this,
									LoginActivity.class);
							startActivity(intent);
							FinalGuideViewActivity.this.finish();
						}
					}
			}
				// Returning false lets the ViewPager handle the same events, so swiping between
				// pages still works.
				return false;
			}
		});

	}
	
	private void initDots(LinearLayout ll) {
        dots = new ImageView[image_list.size()];

        for (int i = 0; i < image_list.size(); i++) {
            // Assumes the first n children of the row are the dots added in initView, in the same
            // order. A disabled dot marks the current page.
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }

        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }
	
	private void setCurrentDot(int position) {
        // Out-of-range positions and reselecting the current page are ignored, so currentIndex
        // always names a valid dot.
        if (position < 0 || position > image_list.size() - 1
                || currentIndex == position) {
            return;
        }

        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
	}
}
