/*
 * Shows a paged list of documents for one department, either case records or plain documents,
 * chosen by a segmented control and fetched through the medicalcase module's searchDocument.
 * onCreate reads the department, keyword and origin flag from the intent and loads the first page.
 * Scrolling to the end calls onLoadMore, which asks for the next page number of the current type
 * until the page count worked out from an earlier response is reached. Switching type clears the
 * shared list, resets both page counters and bumps requestSerial so that responses for the earlier
 * type are dropped.
 */
package net.kk.yalta.activity.medicalcase;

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

import net.kk.ui.adapter.DocumentListAdapter;
import net.kk.ui.components.ProgressHUD;
import net.kk.ui.pulltorefreshlistview.LoadMoreListView;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.medicalcase.DocumentListHandler;
import net.kk.yalta.dao.DocumentEntity;
import net.kk.yalta.ui.components.segmented.SegmentedRadioGroup;
import net.kk.yalta.utils.HUDHelper;
import net.kk.yalta.utils.KKHelper;

public class DocumentListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener,LoadMoreListView.OnLoadMoreListener {

	public static int DOCUMENT_LIST_TYPE_CASE = 2;//病案

	public static int DOCUMENT_LIST_TYPE_NORMAL = 1;//普通文档

	/**
	 * Intent extra keys read in onCreate; the department id is also forwarded under this same key
	 * when the search screen is opened.
	 */
	public static String EXTRA_KEY_DEPARTMENTID = "departmentId";

	public static String EXTRA_KEY_KEYWORD = "keyword";

	private ProgressHUD progressHUD;

	private TextView tvTitle;

	private SegmentedRadioGroup segDocumentList;

	private LoadMoreListView documentListView;

    private List<DocumentEntity> list;

	private DocumentListAdapter adapter;

	private ImageButton ibSearch;

	/**
	 * Boxed, but compared with == against the int constants, which unboxes it, so it has to be set
	 * before any click or load callback runs; onCreate sets it before the first load.
	 */
	private Integer type;

	private String keyword;

	private String departmentId;

    //当前加载第几页
    private int currentIndex_case = 1;
    private int currentIndex_noraml = 1;

    //总共有多少页
    private int totalCount_case ;
    private int totalCount_normal ;

    //只计算一次当前科室总共有多少页  病例
    private boolean hasCalculate_CASE = false;
    private boolean hasCalculate_NORMAL = false;

    /**
     * Read from the launching intent and forwarded to DocumentCaseActivity on item clicks, but
     * only when it is true.
     */
    private boolean isFromDocument = false;

    //切换类型时递增，旧类型的返回结果不再处理
    private int requestSerial = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_list);

		segDocumentList = (SegmentedRadioGroup) findViewById(R.id.segDocumentList);
		segDocumentList.setOnCheckedChangeListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		ibSearch = (ImageButton) this.findViewById(R.id.ibSearch);
		ibSearch.setOnClickListener(this);

		 // The adapter is built on this same list object, so every later change to the list must
		 // be followed by notifyDataSetChanged.
		 list = new ArrayList<DocumentEntity>();
		documentListView = (LoadMoreListView) this.findViewById(R.id.document_list);
		adapter = new DocumentListAdapter(this, list);
		documentListView.setAdapter(adapter);
		documentListView.setOnItemClickListener(this);
        documentListView.setOnLoadMoreListener(this);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			departmentId = bundle.getString(EXTRA_KEY_DEPARTMENTID);
			keyword = bundle.getString(EXTRA_KEY_KEYWORD);
            // getBoolean gives false when the extra is absent, so a missing flag means the normal
            // path.
            isFromDocument = bundle.getBoolean("isFromDocument");
		}
		this.bindBackButton();

		// The first load always asks for case documents.
		type = DOCUMENT_LIST_TYPE_CASE;
		// Must run after keyword is read: a non-empty keyword shows the title and hides the tab
		// control and search button.
		this.configUI();

		// Kept in a field so the load callback can dismiss it when the first page arrives.
		this.progressHUD = HUDHelper.getInstance().showLoadingHUD(this);
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibSearch:
			Intent intent = new Intent(this, SearchDocumentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_KEY_DEPARTMENTID,departmentId);
			intent.putExtras(bundle);
			// With NO_HISTORY the search screen leaves the back stack once the user navigates away
			// from it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			this.startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DocumentCaseActivity.class);
		Bundle bundle = new Bundle();
		// position indexes straight into list, so list order must match the rows shown.
		bundle.putString("medicalcaseId", list.get(position).getDocumentId());

        if(isFromDocument)
        {
            bundle.putBoolean("isFromDocument", isFromDocument);
        }
        // Case documents open in the with-picture variant of DocumentCaseActivity, plain documents
        // in the without-picture one.
        if (type == DOCUMENT_LIST_TYPE_CASE) {
			bundle.putInt(DocumentCaseActivity.EXTRA_KEY_CASE_TYPE,
					DocumentCaseActivity.EXTRA_KEY_CASE_TYPE_CASE_WITH_PICTURE);
		} else {
			bundle.putInt(DocumentCaseActivity.EXTRA_KEY_CASE_TYPE,
					DocumentCaseActivity.EXTRA_KEY_CASE_TYPE_CASE_WITHOUT_PICTURE);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group == segDocumentList){
			if (checkedId == R.id.button_one) {
				type = DOCUMENT_LIST_TYPE_CASE;
			} else if (checkedId == R.id.button_two) {
				type = DOCUMENT_LIST_TYPE_NORMAL;
			}
			// Cleared before reloading so entries of the two types never mix; the list starts again
			// from its first page.
			currentIndex_case = 1;
			currentIndex_noraml = 1;
			// Responses already in flight hold the old serial and are ignored on arrival, so they
			// can't append entries of the previous type to the cleared list.
			requestSerial++;
			list.clear();
			adapter.notifyDataSetChanged();
            this.progressHUD = HUDHelper.getInstance().showLoadingHUD(this);
            loadData();
		}
	}

	private void configUI() {
		if (keyword == null || keyword.length() == 0) {
			tvTitle.setVisibility(View.GONE);
			segDocumentList.setVisibility(View.VISIBLE);
			ibSearch.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			segDocumentList.setVisibility(View.GONE);
			ibSearch.setVisibility(View.GONE);
		}
	}

	/**
	 * pageIndex is null for the first page; otherwise it is the page number as a string, already
	 * advanced by onLoadMore. The serial is captured now so the callbacks can tell whether the
	 * type changed while the request was pending.
	 */
	private void loadData(String pageIndex) {
		final int serial = requestSerial;
		BizLayer.getInstance().getMedicalcaseModule()
				.searchDocument(departmentId, keyword, type, this, pageIndex, new DocumentListHandler() {
                    //= 2,病例,totalcount是病例的总数
                    //= 1，普通病例，totalcount是普通病例的总数
					@Override
					public void onGotDocumentList(List<DocumentEntity> entityList,boolean isFromCache,int totalcount,int count) {
                     // A stale response only stops the load-more footer; the list, counters and
                     // page totals stay untouched.
                     if(serial != requestSerial)
                     {
                         if(pageIndex != null)
                         {
                             DocumentListActivity.this.documentListView.onLoadMoreComplete();
                         }
                         return;
                     }
                     // The page count for each type is worked out only once, from the first
                     // response with a non-zero count, by ceiling division: totalcount 45 with
                     // count 10 gives 45/10+1 = 5 pages, while totalcount 40 gives exactly 4.
                     if(DocumentListActivity.this.type == DOCUMENT_LIST_TYPE_CASE)
                   {
                       if(hasCalculate_CASE == false)
                       {
                           //避免除数为0
                           if(count!=0)
                           {
                                if(totalcount%count== 0)//能除开，页码就是两数相除
                                {
                                   DocumentListActivity.this.totalCount_case = totalcount/count;
                                }
                                else
                                {
                                   DocumentListActivity.this.totalCount_case = totalcount/count+1;//不能除开，只好加1
                                }
                                // Set only once a non-zero count has been seen.
                                hasCalculate_CASE = true;
                           }
                       }
                   }
                     else if(count!=0&&hasCalculate_NORMAL == false)
                   {
                       // Same ceiling division for the plain-document tab, also done only once.
                       if(totalcount%count== 0)
                       {
                           DocumentListActivity.this.totalCount_normal = totalcount/count;
                       }
                       else
                       {
                           DocumentListActivity.this.totalCount_normal = totalcount/count+1;
                       }
                       hasCalculate_NORMAL = true;
                   }
                        //数据加载完毕
                        if(entityList.size() == 0)
                        {
                            KKHelper.showToast("全部数据加载完毕");
                        }
                  //pageIndex为null表示加载首页数据，否则是加载更多
                        if(pageIndex == null)
                        {
                            DocumentListActivity.this.progressHUD.dismiss();
                        }
                        else
                        {
                            //异步加载某一个页码
                            DocumentListActivity.this.documentListView.onLoadMoreComplete();
                        }
                     DocumentListActivity.this.progressHUD.dismiss();
                     // New entries are appended after those already shown, in the order the
                     // responses arrive.
                     DocumentListActivity.this.list.addAll(entityList);

                     if (entityList == null || entityList.size() == 0) {
                         KKHelper.showToast("暂无数据");
                     }

                     // Refreshes the rows for the appended entries.
                     adapter.notifyDataSetChanged();
 				}

				@Override
				public void onGotDataFailed(YaltaError error) {
					// On failure the footer is stopped before the serial check, so even a stale
					// failed request ends its spinner.
					if(pageIndex != null)
					{
						DocumentListActivity.this.documentListView.onLoadMoreComplete();
					}
					if(serial != requestSerial)
					{
						return;
					}
					// onLoadMore advanced the counter before sending, so a failed later page steps
					// it back and the next scroll asks for the same page again.
					if(pageIndex != null)
					{
						if(DocumentListActivity.this.type == DOCUMENT_LIST_TYPE_CASE)
						{
							currentIndex_case--;
						}
						else
						{
							currentIndex_noraml--;
						}
					}
					DocumentListActivity.this.progressHUD.dismiss();
				}
			});
		}

    private void loadData() {
      loadData(null);
    }

    @Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session reporting; the resume and pause calls are paired across onResume
		// and onPause.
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
        // Example: with 5 pages and currentIndex_case at 4, 4 <= 4 holds and page 5 is requested;
        // at 5 the check fails and showComplete runs. While the total is still 0, 1 <= -1 fails,
        // so no further page is asked for.
        if(type == DOCUMENT_LIST_TYPE_CASE)
        {

            if(currentIndex_case<=this.totalCount_case-1)
            {
                // Pre-increment: the counter moves before the request is sent and is rolled back
                // by onGotDataFailed if it fails.
                loadData(String.valueOf(++currentIndex_case));
            }
            else
            {
                showComplete();
            }
        }
        else
        {
            if(currentIndex_noraml<=this.totalCount_normal-1)
            {
                loadData(String.valueOf(++currentIndex_noraml));
            }
            else
            {
                showComplete();
            }
        }
    }

    /**
     * Used when no request is sent, so the footer indicator has to be stopped here rather than in
     * a callback.
     */
    private void showComplete()
    {
        KKHelper.showToast("全部数据加载完毕");
        documentListView.onLoadMoreComplete();
    }
}
