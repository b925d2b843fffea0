/*
 * Lists the solutions for the user id passed in the "doctorId" argument, five at a time, with
 * keyword search. loadData sends a case.getlist request built from doctorId, pageIndex, pagesize
 * and the encoded searchStr, then shows a progress dialog. The success listener appends the page
 * to the adapter, moves pageIndex on, and shows the footer image only when the server reports more
 * results. Tapping the footer loads the next page. A new search, from the Enter key or tv_search,
 * resets pageIndex to 1, clears the adapter and reloads. Tapping a row opens SolutionsCaseActivity
 * with that row's id as "caseId".
 */
package net.kk.yalta.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.activity.SolutionsCaseActivity;
import net.kk.yalta.adapter.SolutionAdapter;
import net.kk.yalta.bean.SolutionData;
import net.kk.yalta.bean.SolutionData.Data.Solution;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;

public class SolutionFragment extends Fragment implements OnClickListener {
	private Context mContext;
	private Long doctorId;
	private ListView lv_solution;
	private SolutionAdapter solutionAdapter;
	private RequestQueue mRequestQueue;
	private ImageView iv_footer;
	private EditText et_search;
	private TextView tv_search;
	/**
	 * The keyword is kept between requests, so footer loads page through the results of the last
	 * search.
	 */
	String searchStr = "";
	/**
	 * This is the next page to request, starting at 1. It only grows after a successful response
	 * with data, so a failed load is retried at the same page when the footer is tapped.
	 */
	int pageIndex = 1;// 向服务器请求的页码
	int pagesize = 5;
	private Dialog dialog;

	public void onResume() {
		super.onResume();
	};

	/**
	 * The queue is nulled after it is stopped. initView creates a queue only when none exists, so
	 * a view re-created before onDestroy reuses the old queue.
	 */
	public void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View content = inflater.inflate(R.layout.fragment_solution, container,
				false);
		initView(content);

		// getArguments must carry "doctorId". It is read before loadData because the request is
		// built from it.
		doctorId = getArguments().getLong("doctorId");
		pageIndex = 1;

		loadData();

		et_search.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN makes one key press run one search. Returning false
				// lets the EditText handle the key as well.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					pageIndex = 1;
					solutionAdapter.clear();
					searchStr = et_search.getText().toString().trim();
					loadData();
				}
				return false;
			}
		});
		return content;
	}

	private void initView(View content) {
		iv_footer = (ImageView) content.findViewById(R.id.iv_footer);
		iv_footer.setOnClickListener(this);
		tv_search = (TextView) content.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		et_search = (EditText) content.findViewById(R.id.et_search);

		lv_solution = (ListView) content.findViewById(R.id.lv_solution);
		solutionAdapter = new SolutionAdapter(getActivity());
		mContext = getActivity();
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		lv_solution.setAdapter(solutionAdapter);

		lv_solution.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemposition, long id) {
				Intent intent = new Intent(getActivity(),
						SolutionsCaseActivity.class);
				// The adapter's item id for the row is passed on as the case id.
				intent.putExtra("caseId",
						solutionAdapter.getItemId(itemposition));
				startActivity(intent);
			}
		});

	}

	// 联网请求数据
	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "case.getlist");
		params.put("userid", doctorId + "");
		params.put("pageindex", pageIndex + "");
		params.put("pagesize", pagesize + "");
		// The keyword is URL-encoded before it goes into the params.
		params.put("key", URLEncoderUtils.encoder(searchStr));
		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<SolutionData> gsonRequest = new GsonRequest<SolutionData>(
				url, SolutionData.class, null, getSolutionCaseListener(),
				DataErrorListener());
		mRequestQueue.add(gsonRequest);

		dialog = ProgressDialogUtils
				.showDialog(mContext, "正在请求数据，请稍等", true);
	}

	// 成功返回的时候
	private Listener<SolutionData> getSolutionCaseListener() {
		Listener<SolutionData> listener = new Listener<SolutionData>() {

			@Override
			public void onResponse(SolutionData response) {
				Log.d("SolutionFragment", ".......................");
				// 根据成功的状态信息做处理
				ProgressDialogUtils.Close(dialog);
				if (response.code == 1) {
					if (response.data != null) {
						// For example, once page 1 arrives pageIndex becomes 2, so the next footer
						// tap requests page 2.
						pageIndex++;
						ArrayList<Solution> arraylist = response.data.list;
						solutionAdapter.addData(arraylist);

						// 设置表尾
						if (arraylist.size() == 0) {
							ToastUtils.ShowShort(mContext, "没有搜索到数据");
							iv_footer.setVisibility(View.GONE);
						}
						if (response.data.iscontinue)
							iv_footer.setVisibility(View.VISIBLE);
						else
							iv_footer.setVisibility(View.GONE);
					}
				} else if (response.code == 4) {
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
				// The fragment may already be detached when the error arrives, and then
				// getActivity returns null.
				if (getActivity() != null) {
					ToastUtils.ShowShort(getActivity().getApplicationContext(),
							R.string.network_failed);
				}
				ProgressDialogUtils.Close(dialog);
			}
		};
		return listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			pageIndex = 1;
			solutionAdapter.clear();
			searchStr = et_search.getText().toString().trim();
			loadData();
			break;
		// The footer keeps the current pageIndex and searchStr and does not clear the adapter, so
		// the next page is appended under the rows already shown.
		case R.id.iv_footer:// 脚布局
			loadData();
			break;
		default:
			break;
		}
	}
}
