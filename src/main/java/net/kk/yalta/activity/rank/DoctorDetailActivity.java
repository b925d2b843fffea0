/*
 * Loads one doctor's details by the doctorId intent extra and fills the profile views once the
 * rank module answers. setupView must run before addListener, since the listeners go onto the row
 * views it looks up. The fetched DoctorEntity is kept in a field; until it arrives, taps on the
 * resolved-cases and reviews rows do nothing, and afterwards they open CaseAndReviewListActivity
 * on the matching tab with the doctor id and rate. A progress dialog covers the load and is
 * dismissed on success and on failure alike.
 */
package net.kk.yalta.activity.rank;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.DoctorDetailHandler;
import net.kk.yalta.dao.DoctorEntity;
import net.kk.yalta.utils.KKHelper;

/**
 * 医生详情界面
 */
public class DoctorDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Null until the detail request succeeds; configUI and the row clicks check for null before
     * using it.
     */
    private DoctorEntity doctorEntity;//医生信息
    /**
     * 医生id
     */
    private String doctorId;
    /**
     * 医生姓名
     */
    private TextView tvDoctorName;
    /**
     * 是否是团队leader
     */
    private TextView tvIsLeader;
    /**
     * 职称
     */
    private TextView tvTitle;
    /**
     * 标签
     */
    private TextView tvSpecial;
    /**
     * 科室
     */
    private TextView tvDepartment;
    /**
     * 简介
     */
    private TextView tvCareer;
    /**
     * 所在团队名称
     */
    private TextView tvDoctorTeamName;
    /**
     * 排名
     */
    private TextView tvRank;
    /**
     * 解决的案例个数
     */
    private TextView tvSolvednum;
    /**
     * 对应医院
     */
    private TextView tvHosptal;
    /**
     * 头像
     */
    private ImageView ivAvatar;
    /**
     * 好评率
     */
    private TextView tvUsefull;
    /**
     * 历史解答
     */
    private TableRow trResolved;
    /**
     * 好评列表
     */
    private TableRow trReviews;
    private ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        bindBackButton();
        setupView();
        addListener();
        // The extras must be present and hold doctorId; the request below uses it as given.
        Bundle bundle=getIntent().getExtras();
        doctorId=bundle.getString("doctorId");
        loadDoctorDetail();


    }

    /**
     * 添加点击事件
     */
    private  void addListener(){
        trResolved.setOnClickListener(this);
        trReviews.setOnClickListener(this);
    }

    /**
     * 获取相应id的布局
     */
    private void setupView(){
        tvDoctorName=(TextView)findViewById(R.id.tvDoctorName);
        tvCareer=(TextView)findViewById(R.id.doctor_detail_career);
        tvTitle=(TextView)findViewById(R.id.doctor_detail_title);
        tvHosptal=(TextView)findViewById(R.id.doctor_detail_hospital);
        tvDoctorTeamName=(TextView)findViewById(R.id.doctor_detail_teamName);
        tvDepartment=(TextView)findViewById(R.id.doctor_detail_department);
        tvSpecial=(TextView)findViewById(R.id.doctor_detail_special);
        tvRank=(TextView)findViewById(R.id.tvBadge);
        ivAvatar=(ImageView)findViewById(R.id.doctor_detail_avatar);
        tvUsefull=(TextView)findViewById(R.id.doctor_detail_usefulnum);
        tvSolvednum=(TextView)findViewById(R.id.doctor_detail_solvednum);
        tvIsLeader=(TextView)findViewById(R.id.tvDoctorCapton);
        trResolved=(TableRow)findViewById(R.id.trResolved);
        trReviews=(TableRow)findViewById(R.id.trReviews);
    }

    /**
     * 更新UI
     */
    private void configUI(){
        if(doctorEntity!=null){
            tvDoctorName.setText(doctorEntity.getName());
            // Appending "" turns the value into text, so a null reference would display as the
            // word null.
            tvCareer.setText(doctorEntity.getCareer() + "");
            tvDepartment.setText(doctorEntity.getDepartmentName());
            // A hospital name equal to the text "null" is shown as empty; any other value,
            // including a real null, goes to setText unchanged.
            if("null".equals(doctorEntity.getHospitalName())){
                tvHosptal.setText("");
            }else {
                tvHosptal.setText(doctorEntity.getHospitalName());
            }
            tvSolvednum.setText(doctorEntity.getSolvedNum() + "");
            tvSpecial.setText(doctorEntity.getSpecial());
            tvTitle.setText(doctorEntity.getTitle());
            tvUsefull.setText(doctorEntity.getRate() + "");

            // The avatar is loaded from the entity's image address by the shared ImageLoader
            // instance.
            ImageLoader.getInstance().displayImage(doctorEntity.getImg(), ivAvatar);

            tvDoctorTeamName.setText(doctorEntity.getTeamName());
            String rank = doctorEntity.getRank() + "";
            // Ranks above 999 are capped for display: 1200 shows as 999+, while 999 shows as 999.
            if (doctorEntity.getRank() > 999) {//当排名大于999时，显示999+
                rank = "999+";
            }
            tvRank.setText(rank);

            // The leader badge is set visible or gone on each update, so it follows the latest
            // entity.
            if (doctorEntity.getIsLeader()) {
                tvIsLeader.setVisibility(View.VISIBLE);
            } else {
                tvIsLeader.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 加载医生详情数据
     */
    private void loadDoctorDetail(){
        progressDialog = KKHelper.showProgreeDialog(this);
        // The handler stores the entity before calling configUI, which reads only the field.
        BizLayer.getInstance().getRankModule().getDoctorDetail(doctorId, this, new DoctorDetailHandler() {

            @Override
            public void onGotDoctorDetail(DoctorEntity doctorEntity) {
                progressDialog.dismiss();
                DoctorDetailActivity.this.doctorEntity = doctorEntity;
                configUI();
            }

            @Override
            public void onGotDataFailed(YaltaError error) {
                // On failure the entity stays null, so the rows keep ignoring taps and the views
                // keep their layout defaults.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.trResolved:{
                if (doctorEntity == null) {
                    break;
                }
                // No teamId is put in the bundle, so the list screen takes its doctor branch; type
                // 0 opens the resolved-case tab.
                Intent intent=new Intent(this,CaseAndReviewListActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("doctorId", doctorId);
                bundle.putString("rate",doctorEntity.getRate());
                bundle.putInt("doctorCaseAndReviewListType", 0);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            // Same extras, with type 1 so the list screen opens on the review tab.
            case R.id.trReviews:{
                if (doctorEntity == null) {
                    break;
                }
                Intent intent=new Intent(this,CaseAndReviewListActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("rate",doctorEntity.getRate());
                bundle.putString("doctorId", doctorId);
                bundle.putInt("doctorCaseAndReviewListType", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.btn_back:
                finish();
                break;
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


}
