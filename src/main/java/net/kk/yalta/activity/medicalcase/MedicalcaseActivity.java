/*
 * Lists medical-case questions of one of two kinds, chosen by a segmented control, with
 * pull-to-refresh and load-more, all fetched through getMedicalcaseList. Each request carries a
 * load mode: a plain load with no anchor, load-more with the id of the last entry shown, or
 * refresh with the server time saved from the previous response. The callback first stops the
 * indicator that belongs to its mode, then drops the result if the question type changed
 * meanwhile; otherwise refresh results go to the top of the shared list and the rest are appended.
 * The list is cleared and reloaded on a type switch and in onRestart.
 */
package net.kk.yalta.activity.medicalcase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.kk.ui.adapter.MedicalcaseListAdapter;
import net.kk.ui.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import net.kk.ui.pulltorefreshlistview.PullToRefreshListView;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.medicalcase.MedicalcaseFindingHandler;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.ui.components.segmented.SegmentedRadioGroup;
import net.kk.yalta.utils.KKHelper;

public class MedicalcaseActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener,
        View.OnClickListener,PullToRefreshListView.OnRefreshListener,PullRefreshAndLoadMoreListView.OnLoadMoreListener {
    public static final String LOADTYPE = "loadType";
	private SegmentedRadioGroup segmentedRadioGroup;
	/**
	 * 2 for case questions, 1 for normal questions; sent with every request and also used to pick
	 * the empty-list toast text.
	 */
	private int questionType;
	private String keyword;
	private TextView tvTitle;
	List<MedicalcaseEntity>  list;
	private MedicalcaseListAdapter adapter;
	private PullRefreshAndLoadMoreListView medicalcaseListView;
	private ProgressDialog progressDialog = null;
	private ImageButton ibSearch;
	private Boolean isRefresh =false;
    private long lastId;
    /**
     * Server time from data.unixtime of the latest successful response, used by onRefresh as its
     * time anchor; it stays 0 until a response arrives.
     */
    private long now_timestamp;
    //是否有更多的病例可以加载
    private boolean hasMore;

    /**
     * Sent to the server as a string and used by the callbacks to stop the matching indicator.
     */
    public static final int LOADTYPE_NORMAL = 0;
    public static final int LOADTYPE_LOADMORE = 1;
    public static final int LOADTYPE_REFRESH = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_case_list);
		
		segmentedRadioGroup = (SegmentedRadioGroup) this
				.findViewById(R.id.case_list_segment);
		segmentedRadioGroup.setOnCheckedChangeListener(this);
		
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		ibSearch = (ImageButton) this.findViewById(R.id.ibSearch);
		ibSearch.setOnClickListener(this);
		
		 list = new ArrayList<MedicalcaseEntity>();
		 medicalcaseListView = (PullRefreshAndLoadMoreListView) this
				.findViewById(R.id.case_list);
		adapter = new MedicalcaseListAdapter(this, list);
		medicalcaseListView.setAdapter(adapter);
		medicalcaseListView.setOnItemClickListener(this);
        medicalcaseListView.setOnRefreshListener(this);
        medicalcaseListView.setOnLoadMoreListener(this);
		 
		// Starts on the value onCheckedChanged gives button_one.
		questionType = 2;

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			keyword = bundle.getString("keyword");
		} else {
			// Without extras the keyword is empty, so configUI shows the tabs and the search
			// button.
			keyword = "";
		}

		this.bindBackButton();
		this.configUI();
		this.progressDialog = KKHelper.showProgreeDialog(this);
		this.loadQuestions();
	}

    @Override
    protected void onRestart()
    {
        super.onRestart();
        //重新开始时重新加载病例问题数据
        list.clear();
        adapter.notifyDataSetChanged();
        this.progressDialog = KKHelper.showProgreeDialog(this);
        this.loadQuestions();
    }

	private void configUI() {
		if (keyword == null || keyword.length() == 0) {
			tvTitle.setVisibility(View.GONE);
			segmentedRadioGroup.setVisibility(View.VISIBLE);
			ibSearch.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			segmentedRadioGroup.setVisibility(View.GONE);
			ibSearch.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibSearch:
			Intent intent = new Intent(this, SearchMedicalcaseActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

    private void loadQuestions(final int loadType, String mId, long time)
    {
        //本方法中loadType是指是否是刷新刚进入界面时的加载还是刷新加载还是上拉加载更多的内容
        final int requestType = questionType;
        // loadType is sent as its decimal string; a plain load passes a null id and time 0.
        BizLayer.getInstance().getMedicalcaseModule().getMedicalcaseList(questionType, keyword,this,mId,String.valueOf(loadType), time,new MedicalcaseFindingHandler()
        {
            @Override
            public void onGotMedicalcaseList(final List<MedicalcaseEntity> searchList,boolean isFromCache)
            {
                // Stored before the stale check, so even a result that is later dropped updates
                // the anchor for the next refresh.
                now_timestamp = this.getResponseData().optJSONObject("data").optLong("unixtime");
				switch (loadType)
                {
                    case LOADTYPE_NORMAL:
                        MedicalcaseActivity.this.progressDialog.dismiss();
                        break;

                    case LOADTYPE_LOADMORE:
                        MedicalcaseActivity.this.medicalcaseListView.onLoadMoreComplete();
                        if(searchList.size() == 0)
                        {
                            KKHelper.showToast("数据全部加载完毕!");
                        }
                        break;
                    case LOADTYPE_REFRESH:
                        MedicalcaseActivity.this.medicalcaseListView.onRefreshComplete();
                        break;
                }
                // The indicator was already stopped above, so a stale response ends its spinner
                // but adds nothing to the list.
                if (requestType != questionType) {
                    return;
                }
                // Newer entries from a refresh go to the top; other modes append at the end.
                if (loadType == LOADTYPE_REFRESH) {
                    MedicalcaseActivity.this.list.addAll(0, searchList);
                } else {
                    MedicalcaseActivity.this.list.addAll(searchList);
                }

                // Checks the whole list rather than this batch, so the empty toast appears only
                // when nothing is listed at all.
                if (list.size() == 0) {

                    KKHelper.showToast(questionType == 2 ? "暂无病历问题" : "暂无普通问题");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGotDataFailed(YaltaError error)
            {
                switch (loadType)
                {
                    case LOADTYPE_NORMAL:
                        MedicalcaseActivity.this.progressDialog.dismiss();
                        break;

                    case LOADTYPE_LOADMORE:
                        MedicalcaseActivity.this.medicalcaseListView.onLoadMoreComplete();
                        break;
                    case LOADTYPE_REFRESH:
                        MedicalcaseActivity.this.medicalcaseListView.onRefreshComplete();
                        break;
                }
                // A failure leaves the list as it was; only the indicator for this mode is
                // stopped.
                adapter.notifyDataSetChanged();
            }
        });
    };

	private void loadQuestions() {
        this.loadQuestions(LOADTYPE_NORMAL,null,0);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 opens nothing; every other row maps to adapter index position-1.
        if(position!=0)
        {
            Intent intent = new Intent(this, MedicalcaseDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("medicalcaseId", adapter.getItem(position-1)
                    .getMedicalcaseId());
            intent.putExtras(bundle);
            startActivity(intent);
        }
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == segmentedRadioGroup) {
			if (checkedId == R.id.button_one) {
				questionType = 2;
			} else if (checkedId == R.id.button_two) {
				questionType = 1;
			}
			list.clear();
			adapter.notifyDataSetChanged();
			// The dialog created in onCreate is shown again when present, rather than creating
			// another one.
			if (progressDialog != null) {
			    progressDialog.show();
			}else{
			    progressDialog = KKHelper.showProgreeDialog(this);
			}
			loadQuestions();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    @Override
    public void onLoadMore()
    {
        // The id of the last adapter entry is the anchor for the next batch, and the time argument
        // is 0 for this mode.
        loadQuestions(LOADTYPE_LOADMORE, list.get(adapter.getCount()-1).getMedicalcaseId(),0);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onRefresh()
    {
        // Passes the server time from the last successful response; the results are inserted at
        // the top of the list.
        loadQuestions(LOADTYPE_REFRESH,null,now_timestamp);
    }
}
