/*
 * Shows a doctor's or a team's resolved cases and reviews as two paged lists, only one visible at
 * a time, switched by a segmented tab. onCreate reads the ids, the entry rate and the starting tab
 * from the intent extras, then requests the first page of that tab through the rank module of
 * BizLayer. The two handlers dismiss the progress dialog or finish the load-more footer, compute
 * the page total once, append the page to the list shared with the adapter and refresh the header
 * text. onLoadMore asks for the next page while pages remain, and the failure handlers step the
 * page index back.
 */
package net.kk.yalta.activity.rank;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.kk.ui.adapter.EvaluationListAdapter;
import net.kk.ui.pulltorefreshlistview.LoadMoreListView;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.medicalcase.DocumentCaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.medicalcase.EvaluationListHandler;
import net.kk.yalta.biz.rank.DoctorResloveListHandler;
import net.kk.yalta.dao.EvaluationEntity;
import net.kk.yalta.dao.TaskEntity;
import net.kk.yalta.ui.components.segmented.SegmentedRadioGroup;
import net.kk.yalta.utils.KKHelper;

/**
 * 医师解决案例、好评界面
 */
public class CaseAndReviewListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,AdapterView.OnItemClickListener,LoadMoreListView.OnLoadMoreListener {

    /**
     * 解决案例列表
     */
    private LoadMoreListView caseListView;

    /**
     * 好评列表
     */
    private LoadMoreListView reviewListView;

    /**
     * Tab control: button_one shows the case list and button_two the review list.
     */
    private SegmentedRadioGroup segmentedRadioGroup;

    /**
     * 案例列表
     */
    private List<TaskEntity> medicalcaseList;

    /**
     * 案例Adapter
     */
    private DoctorResloveAdapter teamListAdapter;

    /**
     * 按钮选择类型 0 为解决案例 1为好评
     */
    private int doctorCaseAndReviewListType;

    /**
     * 好评Adapter
     */
    private EvaluationListAdapter doctorListAdapter;
    /**
     * 医师解决案例类型
     */
    public static int CASE_AND_REVIEW_LIST_FOR_DOCTOR = 0;

    /**
     * 团队解决案例类型
     */
    public static int CASE_AND_REVIEW_LIST_FOR_TEAM = 1;

    DisplayImageOptions options;

    /**
     * 好评列表数据
     */
    private List<EvaluationEntity> evaluationList;

    /**
     * 解决案例-已计算总页数后为true
     */
    private boolean hasCalculate_case;
    /**
     * 当前解决案例的页面
     */
    private int currentIndex_case = 1;
    /**
     * 一共加载案例的页面
     */
    private int totalCount_case;

    /**
     * 好评-已计算总页数后为true
     */
    private boolean hasCalculate_review;
    /**
     * 当前好评的页面
     */
    private int currentIndex_review = 1;
    /**
     * 一共加载好评的页面
     */
    private int totalCount_review;
    /**
     * 进入请求的医生或团队id
     */
    private String doctorId;
    /**
     * Team id, used only when doctorId is null, to pick the team endpoints.
     */
    private String teamId;
    /**
     * 已解决好评
     */
    private TextView tv_showNum;
    /**
     * 进入时的好评率
     */
    private String teamRate;
    
    /**
     * Whether this dialog is still showing is how the handlers tell a first-page response (dismiss
     * the dialog) from a load-more response (finish the list footer).
     */
    private ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_case_and_review_list);
        bindBackButton();

        segmentedRadioGroup=(SegmentedRadioGroup)this.findViewById(R.id.srgTask);
        medicalcaseList=new ArrayList<TaskEntity>();
        evaluationList=new ArrayList<EvaluationEntity>();
        caseListView=(LoadMoreListView)findViewById(R.id.case_list);               
        // The adapter keeps this same medicalcaseList instance, so the handler appends to the
        // field and calls notifyDataSetChanged instead of building a new adapter.
        teamListAdapter=new DoctorResloveAdapter(this,medicalcaseList);
        caseListView.setAdapter(teamListAdapter);
        caseListView.setOnItemClickListener(this);

        reviewListView=(LoadMoreListView)findViewById(R.id.review_list);
        doctorListAdapter=new EvaluationListAdapter(this,evaluationList);
        reviewListView.setAdapter(doctorListAdapter);
        reviewListView.setOnItemClickListener(this);

        tv_showNum=(TextView)findViewById(R.id.tv_shownum);
        //点击加载更多
        caseListView.setOnLoadMoreListener(this);
        // Both lists share this activity as load-more listener; onLoadMore uses
        // doctorCaseAndReviewListType to decide which list is paging.
        reviewListView.setOnLoadMoreListener(this);

        // getExtras is expected to be non-null; a present doctorId selects the doctor endpoints in
        // showCaseList and showReviewsList, otherwise teamId is used, and rate is only shown in
        // the review header.
        Bundle bundle=getIntent().getExtras();
        doctorId=bundle.getString("doctorId");
        teamId=bundle.getString("teamId");
        teamRate=bundle.getString("rate");
        doctorCaseAndReviewListType=bundle.getInt("doctorCaseAndReviewListType");
        progressDialog=KKHelper.showProgreeDialog(this);
        // Type 0 opens the case tab and any other value the review tab; both start with a null
        // page argument.
        if(doctorCaseAndReviewListType==0){
            segmentedRadioGroup.check(R.id.button_one);
            showCaseList();
        }else{
            segmentedRadioGroup.check(R.id.button_two);
            showReviewsList();
        }
        // The listener is attached after the initial check, so that check does not fire
        // onCheckedChanged and request the same first page a second time.
        segmentedRadioGroup.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only taps on the case list open a detail screen; position i indexes medicalcaseList
        // directly and that task's id is passed as medicalcaseId.
        switch (adapterView.getId()) {
            case R.id.case_list:
                if(doctorCaseAndReviewListType==0){
                    Intent intent=new Intent(this, DocumentCaseActivity.class);
                    intent.putExtra("medicalcaseId", medicalcaseList.get(i).getTaskId());
                    intent.putExtra("title","案例详情");
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == segmentedRadioGroup) {
            if (checkedId == R.id.button_one) {
                doctorCaseAndReviewListType=0;
                progressDialog=KKHelper.showProgreeDialog(this);
                // The list is emptied before the reload, so page results are appended to a fresh
                // list rather than to the other tab's leftovers; it starts again from page 1.
                currentIndex_case = 1;
                medicalcaseList.clear();
                showCaseList();
            } else if (checkedId == R.id.button_two) {
                // Same reset as for the case tab: the review page counter returns to 1 and the old
                // reviews are dropped before reloading.
                currentIndex_review = 1;
                evaluationList.clear();
                showReviewsList();
                progressDialog=KKHelper.showProgreeDialog(this);
                doctorCaseAndReviewListType=1;
            }
        }
    }

    /**
     * 得到医生解决案例列表
     */
    private void showCaseList(String currentIndex){
        // Makes the case list the visible one, then asks for the given page, null on a first load
        // and the page number as text on load-more; the result is delivered to
        // myDoctorResloveListHandler.
        caseListView.setVisibility(View.VISIBLE);
        reviewListView.setVisibility(View.GONE);
        if(doctorId!=null){//跳转到医师界面
            BizLayer.getInstance().getRankModule().getDoctorResloveList(doctorId, this, currentIndex, myDoctorResloveListHandler);
        }else{//跳转到团队界面
            BizLayer.getInstance().getRankModule().getTeamResloveList(teamId,this,currentIndex,myDoctorResloveListHandler);
        }
    }

    private void showCaseList() {
        showCaseList(null);
    }

    private void showReviewsList() {
        showReviewsList(null);
    }

    private void showReviewsList(String currentIndex){
        // Mirror of the case variant for reviews; results go to evaluationListHandler.
        caseListView.setVisibility(View.GONE);
        reviewListView.setVisibility(View.VISIBLE);
        if(doctorId!=null){//跳转到医师界面
            BizLayer.getInstance().getRankModule().getDoctorEvaluationList(doctorId,this,currentIndex,evaluationListHandler);
        }else{//跳转到团队界面
            BizLayer.getInstance().getRankModule().getTeamEvaluationList(teamId,this,currentIndex,evaluationListHandler);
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
    public void onLoadMore() {
        if(doctorCaseAndReviewListType==0){
            // A next page exists while the current index is below the total: with totalCount_case
            // 3, index 2 passes and page 3 is requested after the pre-increment, while index 3
            // fails and only the toast and footer reset happen.
            if(currentIndex_case<=totalCount_case-1){//还有下一页
                showCaseList(String.valueOf(++currentIndex_case));
            }else{
                KKHelper.showToast("全部数据加载完毕");
                caseListView.onLoadMoreComplete();
            }
        }else {
            // Same rule for reviews, using currentIndex_review and totalCount_review.
            if(currentIndex_review<=totalCount_review-1){//还有下一页
                showReviewsList(String.valueOf(++currentIndex_review));
            }else{
                KKHelper.showToast("全部数据加载完毕");
                reviewListView.onLoadMoreComplete();
            }
        }

    }

    //解决案例的handler
    private MyDoctorResloveListHandler myDoctorResloveListHandler=new MyDoctorResloveListHandler();
    /**
     * Receives case pages for both doctor and team requests.
     */
    private class MyDoctorResloveListHandler extends DoctorResloveListHandler{

        @Override
        public void onGotDataFailed(YaltaError error) {
            // A visible dialog means this was a first load; otherwise a load-more failed, so the
            // footer is released and the index raised in onLoadMore is rolled back, making the
            // next load-more ask for the same page again.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }else{
                caseListView.onLoadMoreComplete();
                currentIndex_case--;
            }
        }

        @Override
        public void onGetDoctorResloveList(List<TaskEntity> medicalcaseList,int count,int currentIndex ) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }else{
                caseListView.onLoadMoreComplete();
            }
            // The page total is derived once, from the first response, as count divided by the
            // callback's currentIndex rounded up: count 25 and currentIndex 10 give 25/10+1 = 3,
            // count 20 gives 2; a currentIndex of 0 leaves the total unchanged, and the flag is
            // set either way.
            if(hasCalculate_case==false){//计算总页数，只计算一次
                if(currentIndex!=0){
                    if (count%currentIndex==0) {
                        totalCount_case=count/currentIndex;
                    } else {
                        totalCount_case = count/currentIndex+1;
                    }
                }
                hasCalculate_case=true;
            }
            // An empty page still shows the end-of-data toast; appending it below changes nothing.
            if(medicalcaseList.size()==0){
                KKHelper.showToast("全部数据加载完毕");
            }
            // The parameter shadows the field of the same name, so the outer instance is named
            // explicitly to append to the list the adapter displays.
            CaseAndReviewListActivity.this.medicalcaseList.addAll(medicalcaseList);
            teamListAdapter.notifyDataSetChanged();
            // The header shows the total count from the response, not the number of rows loaded so
            // far.
            tv_showNum.setText("历史解答:"+count);

        }
    }

    //好评handler
    EvaluationListHandler evaluationListHandler=new EvaluationListHandler() {
        @Override
        public void onGotDataFailed(YaltaError yaltaError) {
            // Same first-load versus load-more split as the case handler, rolling
            // currentIndex_review back on a failed load-more.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }else{
                reviewListView.onLoadMoreComplete();
                currentIndex_review--;
            }
        }

        @Override
        public void onGotEvaluationList (List < EvaluationEntity > evaluationList,boolean isLocalData,int count,int currentIndex){
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }else{
                reviewListView.onLoadMoreComplete();
            }
            // Same once-only, rounded-up page total as for cases, e.g. count 7 and currentIndex 5
            // give 7/5+1 = 2 pages.
            if(hasCalculate_review==false){//计算总页数，只计算一次
                if(currentIndex!=0){
                    if (count%currentIndex==0) {
                        totalCount_review=count/currentIndex;
                    } else {
                        totalCount_review = count/currentIndex+1;
                    }
                }
                hasCalculate_review=true;
            }
            // The parameter shadows the review field, so the outer instance is named to reach the
            // list held by doctorListAdapter.
            CaseAndReviewListActivity.this.evaluationList.addAll(evaluationList);
            // The review header shows the rate passed in at entry, not a value from this response.
            tv_showNum.setText("好评:"+teamRate);
            doctorListAdapter.notifyDataSetChanged();
        }
    };

}
