/*
 * Shows one team's details, fetched by the team id passed in the intent extras, and lets the user
 * open the team's patient, member and case/review lists or apply to join. onCreate binds the views
 * and click listeners, reads teamId and the join flag, then calls loadDoctorDetail, which shows a
 * progress dialog and requests the team from the rank module. When the reply arrives it is stored
 * in teamEntity and configUI fills the labels and sets the apply button. teamEntity stays null
 * until then, so the solved and useful rows ignore taps before a successful load. The patient,
 * member and apply taps need only teamId.
 */
package net.kk.yalta.activity.rank;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.patient.PatientListActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.TeamDetailHandler;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.utils.HUDHelper;
import net.kk.yalta.utils.KKHelper;

public class TeamDetailActivity extends BaseActivity implements View.OnClickListener {
    // 为 true 时显示申请加入按钮
    public static String EXTRA_KEY_IS_WANT_JOIN="isWantJoin";
    private Button btn_back,btnApply;
    private TextView tvTeamName, tvTeamDepartment, tvSpecialty;
    private TextView tvPatientsNum, tvMemberNum, tvSolvedNum, tvUsefulNum;
    private TextView tvBadge;
    private String teamId;
    private ImageView iv;
    private ProgressDialog progressDialog;
    private LinearLayout llPatientNum, llMemberNum, llSolvedNum, llUsefulNum;
    /**
     * Null until onGotTeamDetail runs, and it stays null if the request fails.
     */
    private TeamEntity teamEntity;
    private boolean isWantJoin=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_detail);

        bindBackButton();

        tvTeamName = (TextView) findViewById(R.id.tvTeamName);
        tvTeamDepartment = (TextView) findViewById(R.id.tvTeamDepartment);
        tvSpecialty = (TextView) findViewById(R.id.tvSpecialty);
        tvPatientsNum = (TextView) findViewById(R.id.tvPatientsNum);
        tvMemberNum = (TextView) findViewById(R.id.tvMemberNum);
        tvSolvedNum = (TextView) findViewById(R.id.tvSolvedNum);
        tvUsefulNum = (TextView) findViewById(R.id.tvUsefulNum);
        tvBadge = (TextView) findViewById(R.id.tvBadge);

        // 头像
        iv = (ImageView) findViewById(R.id.ivDoctorHead);
        // The apply request needs only teamId, so the button is wired up before the details
        // arrive.
        btnApply=(Button) findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);

        // 点击按钮项 开始
        llPatientNum = (LinearLayout) findViewById(R.id.llPatientNum);
        llPatientNum.setOnClickListener(this);

        llMemberNum = (LinearLayout) findViewById(R.id.llMemberNum);
        llMemberNum.setOnClickListener(this);

        llSolvedNum = (LinearLayout) findViewById(R.id.llSolvedNum);
        llSolvedNum.setOnClickListener(this);

        llUsefulNum = (LinearLayout) findViewById(R.id.llUsefulNum);
        llUsefulNum.setOnClickListener(this);
        // 点击按钮项 结束

        Bundle bundle = this.getIntent().getExtras();
        // Every request this screen sends and every list it opens is keyed by this id.
        teamId = bundle.getString("teamId");
        this.isWantJoin=bundle.getBoolean(EXTRA_KEY_IS_WANT_JOIN,false);

        // Must run after teamId is read, since the request uses it.
        loadDoctorDetail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btnApply:
                // On success the button is disabled and relabelled so the request is not sent
                // again. On failure only a toast shows and the button stays enabled, so the user
                // can retry.
                BizLayer.getInstance().getUserModule().applyJoinTeam(teamId, this, new SimpleHttpResponseHandler() {
                    @Override
                    public void onSuccess() {
                        HUDHelper.getInstance().showSuccessHUD(TeamDetailActivity.this, "申请已发送");
                        btnApply.setText("申请已发送");
                        btnApply.setEnabled(false);
                    }

                    @Override
                    public void onFailure(YaltaError error) {
                        Toast.makeText(TeamDetailActivity.this, "申请发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.llPatientNum:
                Intent intentPatient = new Intent(this, PatientListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("teamId", teamId);
                // The team type makes PatientListActivity list this team's patients, looked up by
                // the teamId in the same bundle.
                bundle.putInt("patientListType", PatientListActivity.PATIENT_LIST_TYPE_TEAM);
                intentPatient.putExtras(bundle);
                startActivity(intentPatient);
                break;

            case R.id.llMemberNum:
                Intent intentMember = new Intent(this, TeamMemberListActivity.class);
                Bundle bundleMember = new Bundle();
                bundleMember.putString("teamId", teamId);
                intentMember.putExtras(bundleMember);
                startActivity(intentMember);
                break;

            case R.id.llSolvedNum:
                // The rate passed to the review list comes from teamEntity, so the tap is dropped
                // until the details have loaded.
                if (teamEntity == null) {
                    break;
                }
                Intent intentSolved = new Intent(this, CaseAndReviewListActivity.class);
                Bundle bundleSolved = new Bundle();
                bundleSolved.putString("teamId", teamId);
                bundleSolved.putString("rate", teamEntity.getRate());
                // The solved row opens the list with type 0; the useful row below uses type 1 with
                // the same team id and rate.
                bundleSolved.putInt("doctorCaseAndReviewListType", 0);
                intentSolved.putExtras(bundleSolved);
                startActivity(intentSolved);
                break;

            case R.id.llUsefulNum:
                if (teamEntity == null) {
                    break;
                }
                Intent intentUseful = new Intent(this, CaseAndReviewListActivity.class);
                Bundle bundleUseful = new Bundle();
                bundleUseful.putString("teamId", teamId);
                bundleUseful.putString("rate", teamEntity.getRate());
                bundleUseful.putInt("doctorCaseAndReviewListType", 1);
                intentUseful.putExtras(bundleUseful);
                startActivity(intentUseful);
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing when teamEntity is null, so the layout's default text stays.
     */
    private void configUI() {
        if (teamEntity != null) {
            tvTeamName.setText(teamEntity.getName());
            tvTeamDepartment.setText("科室：" + teamEntity.getDepartmentName());
            tvSpecialty.setText(teamEntity.getSpeciality());
            tvPatientsNum.setText(teamEntity.getPatientsNum() + "");
            tvMemberNum.setText(teamEntity.getMemberNum() + "");
            tvSolvedNum.setText(teamEntity.getSolvedNum() + "");
            // The useful row shows the team's rate, the same value handed to the review lists as
            // "rate".
            tvUsefulNum.setText(teamEntity.getRate() + "");
            String txtRank = teamEntity.getRank() + "";
            // The badge is capped: a rank of 1234 shows "999+", while 999 shows "999".
            if(teamEntity.getRank()>999){
                txtRank="999+";
            }
            tvBadge.setText(txtRank);
            ImageLoader.getInstance().displayImage(teamEntity.getImg(), iv);
            // The button is hidden unless the join flag was set. Otherwise the join status picks
            // its text: statuses 1 to 4 disable it with a message, 5 offers to reapply, and 6 and
            // 7 both show the plain apply text. Any other status leaves the button as the layout
            // set it.
            if(!isWantJoin){
                btnApply.setVisibility(View.GONE);
            } else{
                switch (teamEntity.getJoinStatus()){
                    case 1:
                        btnApply.setText("已加入");
                        btnApply.setEnabled(false);
                        break;
                    case 2:
                        btnApply.setText("已加入其他团队，不能申请此团队");
                        btnApply.setEnabled(false);
                        break;
                    case 3:
                        btnApply.setText("已申请，审核中");
                        btnApply.setEnabled(false);
                        break;
                    case 4:
                        btnApply.setText("已申请其他团队，不能申请此团队");
                        btnApply.setEnabled(false);
                        break;
                    case 5:
                        btnApply.setText("审核不通过，重新申请");
                        btnApply.setEnabled(true);
                        break;
                    case 6:
                        btnApply.setText("申请加入");
                        btnApply.setEnabled(true);
                        break;
                    case 7:
                        btnApply.setText("申请加入");
                        btnApply.setEnabled(true);
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * The progress dialog is dismissed in both callbacks. On failure nothing else changes, so the
     * fields keep their layout text and teamEntity stays null.
     */
    private void loadDoctorDetail( ) {
        progressDialog= KKHelper.showProgreeDialog(this);
        BizLayer.getInstance().getRankModule().getTeamDetail(teamId, this, new TeamDetailHandler() {
            @Override
            public void onGotDataFailed(YaltaError error) {
                progressDialog.dismiss();

            }

            @Override
            public void onGotTeamDetail(TeamEntity team) {
                progressDialog.dismiss();

                teamEntity = team;
                configUI();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent onResume and onPause are paired so the analytics library sees each visible
        // period of this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
