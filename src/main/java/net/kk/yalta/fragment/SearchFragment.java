/*
 * Shows a carousel of items fetched from the server, with a row of indicator strips under it that
 * auto-advances, plus an entry that opens the case library. onCreateView creates a Volley queue,
 * binds the views in initView and then fires the request in loadData. initView fills the carousel
 * at once from the application-wide list BaseApplication.SpreahData when it is set, and the
 * success listener later replaces that list and refreshes it. Both paths build one strip per item,
 * enable the first strip and restart the Handler loop. The static isHidden flag pauses that loop,
 * and onDestroyView clears it and stops the queue.
 */
package net.kk.yalta.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.activity.CaseLibraryActivity;
import net.kk.yalta.activity.MainActivity;
import net.kk.yalta.adapter.SubscriptionPagerAdapter;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.CycleItem;
import net.kk.yalta.bean.CycleItem.Item;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.ViewPagerInListView;

public class SearchFragment extends Fragment implements OnClickListener {
	MainActivity ac;
	private ArrayList<Item> mData;
	private ViewPagerInListView mViewPagerRecommend;
	private SubscriptionPagerAdapter mSubscriptionPagerAdapter;
	private int previousEnabledPosition;// 上一个页面位置
	private LinearLayout llPointGroup;
	private int viewpagerSize;// 数据个数
	private int currentItem;// 自动轮播模拟绑定
	private ImageView iv;
	private Context mContext;
	private RelativeLayout rl_spread;
	private LinearLayout ll_case_library;
	private RequestQueue mRequestQueue;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Each message advances the pager one page past its current one and schedules the next advance
	 * 3.5 s later, so the loop keeps itself going. While isHidden is true the message is dropped
	 * and nothing is rescheduled, which ends the chain until a new one is posted.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isHidden) {
				// currentItem only holds the target page for the next line; strip highlighting is
				// done by the page change listener.
				currentItem = mViewPagerRecommend.getCurrentItem() + 1;
				mViewPagerRecommend.setCurrentItem(currentItem);
				postDelayed(new AutoSwitchPagerRunnable(), 3500);
			}
		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.fragment_search, container,
				false);

		mRequestQueue = Volley.newRequestQueue(getActivity());

		mData = new ArrayList<Item>();
		ac = (MainActivity) getActivity();
		initView(content);

		loadData();

		return content;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A null token removes every pending runnable and message, so no advance reaches the pager
		// after its view is torn down.
		mHandler.removeCallbacksAndMessages(null);
		mRequestQueue.stop();
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "explore.top");
		// The URL is built once for the request and again for the log line below; both calls get
		// the same params.
		GsonRequest<CycleItem> gsonRequest = new GsonRequest<CycleItem>(
				UrlBuilder.getInstance().makeRequestV2(params),
				CycleItem.class, null, LoadDataListener(), DataErrorListener());
		Log.e("kktest", UrlBuilder.getInstance().makeRequestV2(params));
		mRequestQueue.add(gsonRequest);
	}

	// 返回成功的时候
	private Listener<CycleItem> LoadDataListener() {
		Listener<CycleItem> listener = new Listener<CycleItem>() {

			@Override
			public void onResponse(CycleItem response) {
				// Code 1 is success and code 4 asks the user to log in; any other code leaves the
				// screen unchanged. An empty list hides the whole carousel area.
				if (response.code == 1) {
					if (response.data.size() != 0) {
						rl_spread.setVisibility(View.VISIBLE);
						// initView may already have added strips from the cached list, so they are
						// cleared first; without this the row would hold both sets of strips.
						llPointGroup.removeAllViews();
						// The shared list is updated so a later view of this fragment can show
						// these items before its own request returns.
						BaseApplication.SpreahData = response.data;
						mData = response.data;
						mSubscriptionPagerAdapter.setData(mData);
						mSubscriptionPagerAdapter.notifyDataSetChanged();
						for (int i = 0; i < mData.size(); i++) {
							View view = new View(ac);
							view.setBackgroundResource(R.drawable.tab_slide_strip_bg);
							LayoutParams params = new LayoutParams(
									LayoutParams.WRAP_CONTENT, 10, 1.0f);
							view.setLayoutParams(params);
							view.setEnabled(false);
							llPointGroup.addView(view);
						}
						// Resetting to 0 keeps onPageSelected in step, because it disables the
						// strip at previousEnabledPosition before enabling the new one.
						previousEnabledPosition = 0;
						if (mData.size() != 0) {
							llPointGroup
									.getChildAt(previousEnabledPosition)
									.setEnabled(true);
						}
						// Any running auto-switch chain is cancelled first so that only one chain
						// advances the pager. The first advance comes after 4.5 s and each one
						// after that comes after 3.5 s.
						mHandler.removeCallbacksAndMessages(null);
						mHandler.postDelayed(new AutoSwitchPagerRunnable(),
								4500);
						// onPageSelected divides by this count, so it must match the number of
						// strips just added.
						viewpagerSize = mData.size();
					} else {
						rl_spread.setVisibility(View.GONE);
					}
				} else if (response.code == 4) {
					// mContext is set in initView, which runs before loadData, so it is available
					// when this callback fires.
					Util.showGoLoginDialog(mContext);
				}
			}
		};
		return listener;
	}

	// 返回失败的时候
	private ErrorListener DataErrorListener() {
		ErrorListener listener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.ShowShort(mContext.getApplicationContext(),
						R.string.network_failed);
			}
		};
		return listener;
	}

	private void initView(View content) {
		rl_spread = (RelativeLayout) content.findViewById(R.id.rl_spread);
		llPointGroup = (LinearLayout) content
				.findViewById(R.id.ll_tab_detail_point_group);
		mViewPagerRecommend = (ViewPagerInListView) content
				.findViewById(R.id.vp_recommend);

		// 轮播的adapter
		mSubscriptionPagerAdapter = new SubscriptionPagerAdapter(getActivity());
		// A list kept from an earlier load is shown at once, with the same strip building and loop
		// start as the success listener.
		if (BaseApplication.SpreahData != null) {
			rl_spread.setVisibility(View.VISIBLE);
			mData = BaseApplication.SpreahData;
			mSubscriptionPagerAdapter.setData(mData);
			for (int i = 0; i < mData.size(); i++) {
				View view = new View(ac);
				view.setBackgroundResource(R.drawable.tab_slide_strip_bg);
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, 10, 1.0f);
				view.setLayoutParams(params);
				view.setEnabled(false);
				llPointGroup.addView(view);
			}
			previousEnabledPosition = 0;
			if (mData.size() != 0) {
				llPointGroup.getChildAt(previousEnabledPosition).setEnabled(
						true);
			}
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new AutoSwitchPagerRunnable(), 4500);
			viewpagerSize = mData.size();
		}

		mViewPagerRecommend.setAdapter(mSubscriptionPagerAdapter);
		mViewPagerRecommend.setOnPageChangeListener(new OnPageChangeListener() {
			private int index;

			// The page position is mapped to a strip by taking it modulo the item count. For
			// example, with 3 items, position 5 gives strip 2, which is enabled while the
			// previously enabled strip is disabled. With no items the index stays 0 and there are
			// no strips to touch.
			public void onPageSelected(int position) {
				if (viewpagerSize != 0) {
					index = position % viewpagerSize;
				} else {
					index = 0;
				}
				if (llPointGroup.getChildCount() != 0) {
					llPointGroup.getChildAt(previousEnabledPosition)
							.setEnabled(false);
					llPointGroup.getChildAt(index).setEnabled(true);
				}
				// 记录上一个被选中的的下标
				previousEnabledPosition = index;
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

		iv = (ImageView) content.findViewById(R.id.linearlayout);
		ll_case_library = (LinearLayout) content
				.findViewById(R.id.ll_case_library);
		ll_case_library.setOnClickListener(this);

		// mContext must be set here, before loadData runs, because the response and error
		// listeners use it.
		mContext = getActivity();
		// The image view is shown for any status other than 1.
		if (BaseApplication.getInstance().getStatus() != 1) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}

	}

	// 自动轮播
	class AutoSwitchPagerRunnable implements Runnable {

		/**
		 * The runnable only sends an empty message; handleMessage does the actual page advance.
		 */
		public void run() {
			mHandler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * The flag is static, so it is shared by every instance of this fragment and survives view
	 * re-creation.
	 */
	public static boolean isHidden;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_case_library:
			startActivity(new Intent(mContext, CaseLibraryActivity.class));
			break;

		default:
			break;
		}

	}

}
