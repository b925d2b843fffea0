/*
 * Lets the signed-in doctor write a consultation report on one medical case and submit it.
 * onCreate reads the case id and user id from the launching intent and restores any draft text
 * cached for that user and case; onStop writes the two text fields back to that cache.
 * Co-reporters are picked in ChatUserAddActivity, which returns their ids through
 * onActivityResult, and the team check in onClick must pass before that picker opens. Commit
 * validates the fields, builds the advice code from the two booking toggles and hands everything
 * to addAskReport, finishing with RESULT_CODE_WRITE_REPORT_OK on success.
 */
package net.kk.yalta.activity.medicalcase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.chat.ChatUserAddActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.MyTeamInfoHandler;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.utils.KKHelper;

/**
 * <p/>
 * 签写报告界面
 * 
 */
public class WriteReportActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = WriteReportActivity.class.getName();

    /**
     * Result code handed back to the calling activity after a report has been submitted
     * successfully.
     */
    public static final int RESULT_CODE_WRITE_REPORT_OK = 106;
    public static final int RESULT_CODE_WRITE_REPORT_CANCEL = 107;

    /**
     * Intent extra key; when the boolean stored under it is true, onCreate hides the
     * consult-session button, and an absent extra counts as false.
     */
    public static String EXTRA_KEY_IS_SKIP_ONLINE_CONTSULT_SESSION = "isSkipOnlineContsultSession";
    private boolean isSkipOnlineContsultSession = false;

    private RelativeLayout btnAddPeople;
    private EditText etDescrption;
    private EditText etResult;
    private Button btnCommit;
    private Button btn_consult_session;
    private Button btnAdd;
    private TextView tvCoReporterNames;
    /**
     * Case id taken from the intent's "id" extra; it is part of the draft cache key and is sent
     * both with the report and to the co-reporter picker.
     */
    private String medicalcaseId;
    private String userId;
    private ProgressDialog progressDialog;
    private MedicalcaseEntity medicalcaseEntity;

    /**
     * Co-reporter ids exactly as the picker returned them under "userids"; commit refuses to
     * submit while this is null or empty.
     */
    private String doctorIdList;

    private LinearLayout layout_book_doctor;
    private LinearLayout layout_book_surgery;
    private ImageView iv_book_doctor;
    private ImageView iv_book_surgery;
    /**
     * Booking toggles, both false at start; each is flipped by its layout in onClick and the two
     * are combined into the advice code on commit.
     */
    private boolean isBookDoctor;
    private boolean isBookSurgery;

    /**
     * SharedPreferences file that holds drafts, keyed by current user id + case id + "_desc" or
     * "_result", e.g. user "u7" and case "c3" give "u7c3_desc".
     */
    private static final String REPORT_CACHE = "report_cache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_report);

        etDescrption = (EditText) findViewById(R.id.etDescription);
        etResult = (EditText) findViewById(R.id.etResult);
        btnAddPeople = (RelativeLayout) findViewById(R.id.btnAddPeople);
        btnCommit = (Button) findViewById(R.id.btnCommit);
        btn_consult_session = (Button) findViewById(R.id.btn_consult_session);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        layout_book_doctor = (LinearLayout) findViewById(R.id.layout_book_doctor);
        layout_book_surgery = (LinearLayout) findViewById(R.id.layout_book_surgery);
        iv_book_doctor = (ImageView) findViewById(R.id.iv_book_doctor);
        iv_book_surgery = (ImageView) findViewById(R.id.iv_book_surgery);

        layout_book_doctor.setOnClickListener(this);
        layout_book_surgery.setOnClickListener(this);
        btn_consult_session.setOnClickListener(this);
        btnAddPeople.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        tvCoReporterNames = (TextView) findViewById(R.id.tvCoReporterNames);
        // getExtras() must be non-null here, because userId and the skip flag are read from it
        // directly.
        Bundle extras = getIntent().getExtras();
        medicalcaseId = getIntent().getStringExtra("id");
        userId = extras.getString("userId");
        isSkipOnlineContsultSession = extras.getBoolean(EXTRA_KEY_IS_SKIP_ONLINE_CONTSULT_SESSION, false);
        if (isSkipOnlineContsultSession) {
            btn_consult_session.setVisibility(View.GONE);
        }

        // Restores the draft saved by onStop; a missing key yields an empty string, so a case with
        // no draft starts with blank fields.
        SharedPreferences sp = getSharedPreferences(REPORT_CACHE, MODE_PRIVATE);
        String desc = sp.getString(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId()
                + medicalcaseId + "_desc", "");
        String result = sp.getString(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId()
                + medicalcaseId + "_result", "");
        etDescrption.setText(desc);
        etResult.setText(result);

        // The returned entity is kept in medicalcaseEntity; the partner description built from it
        // is only written to the log.
        medicalcaseEntity = BizLayer.getInstance().getMedicalcaseModule().createOrSaveMedicalCase(medicalcaseId);
        String consulations = BizLayer.getInstance().getMedicalcaseModule()
                .descriptionOfConsultationPartner(medicalcaseEntity);

        Log.d(tag, "consulations" + consulations);

    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Saves whatever the fields hold each time the activity stops, so a draft survives leaving
        // the screen; after a successful submit the fields were cleared first, which overwrites
        // the draft with empty strings.
        SharedPreferences sp = getSharedPreferences(REPORT_CACHE, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId()
                + medicalcaseId + "_desc", etDescrption.getText().toString());
        editor.putString(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId()
                + medicalcaseId + "_result", etResult.getText().toString());
        // commit() writes synchronously, so the draft is stored before onStop returns.
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_CODE_ADD_COREPORT_PEOPLE:
            // Any result other than the picker's success leaves the current co-reporters unchanged.
            if (resultCode == ChatUserAddActivity.RESULT_CODE_CHOOSE_USERS_OK) {
                // The picker returns ids and display names as separate strings; the ids are stored
                // even when no names come back.
                Bundle bundle = data.getExtras();
                doctorIdList = bundle.getString("userids");
                String userNames = bundle.getString("usernames");

                // With names present the label shows them and the add button is hidden; without
                // names the label stays as it was.
                if (userNames != null) {
                    tvCoReporterNames.setVisibility(View.VISIBLE);
                    tvCoReporterNames.setText("会诊人员：" + userNames);
                    btnAdd.setVisibility(View.GONE);
                }

            }
        default:
            break;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btnCommit:

            String description = etDescrption.getText().toString();
            String analysisResult = etResult.getText().toString();

            // Whitespace-only input counts as empty; each failed check shows a toast and leaves
            // the switch without sending anything.
            if (description.trim().length() == 0) {
                KKHelper.showToast("情况描述不能为空");
                break;
            }

            if (analysisResult.trim().length() == 0) {
                KKHelper.showToast("分析结果不能为空");
                break;
            }

            // Co-reporters are mandatory, so the picker must have returned a result before a
            // report can be submitted.
            if (doctorIdList == null || doctorIdList.length() == 0) {
                KKHelper.showToast("会诊人员不能为空");
                break;
            }

            // Advice code from the toggles: both on gives "1,2", only the doctor toggle gives "1",
            // only the surgery toggle gives "2", neither gives "3".
            StringBuilder sbAdvise = new StringBuilder();
            if (isBookDoctor && isBookSurgery) {
                sbAdvise.append("1").append(",").append("2");
            } else if (isBookDoctor) {
                sbAdvise.append("1");
            } else if (isBookSurgery) {
                sbAdvise.append("2");
            } else {
                sbAdvise.append("3");
            }

            // The progress dialog stays up until the request reports back through one of the
            // handler's two callbacks.
            progressDialog = KKHelper.showProgreeDialog(WriteReportActivity.this);
            BizLayer.getInstance() //
                    .getMedicalcaseModule()//
                    .addAskReport(medicalcaseId, userId, doctorIdList, description, //
                            analysisResult, WriteReportActivity.this, sbAdvise.toString(),
                            new SimpleHttpResponseHandler() {
                                @Override
                                public void onSuccess() {

                                    progressDialog.dismiss();
                                    Toast.makeText(WriteReportActivity.this, getMsg(), Toast.LENGTH_LONG).show();

                                    // Clearing the fields before finish() makes the following
                                    // onStop store empty drafts, so the submitted text is not
                                    // restored when the case is opened again.
                                    etDescrption.setText("");
                                    etResult.setText("");
                                    setResult(RESULT_CODE_WRITE_REPORT_OK);
                                    finish();
                                }

                                @Override
                                public void onFailure(YaltaError error) {
                                    // On failure only the dialog is closed; the typed text and
                                    // chosen co-reporters stay so the user can retry.
                                    progressDialog.dismiss();
                                }
                            });

            break;
        case R.id.layout_book_doctor:
            // The icon is switched to match the state the flag is about to take: if the toggle was
            // on, the disabled drawable is shown, and then the flag flips.
            if (isBookDoctor) {
                iv_book_doctor.setImageResource(R.drawable.btn_yuyuekanbing_disable);
            } else {
                iv_book_doctor.setImageResource(R.drawable.btn_yuyeukanbing);
            }
            isBookDoctor = !isBookDoctor;
            break;
        case R.id.layout_book_surgery:
            if (isBookSurgery) {
                iv_book_surgery.setImageResource(R.drawable.btn_yuyeushoushu_disable);
            } else {
                iv_book_surgery.setImageResource(R.drawable.btn_yuyueshoushu);
            }
            isBookSurgery = !isBookSurgery;
            break;
        case R.id.btnAddPeople:

            // A cached team lets the picker open at once; without one, the team info is fetched
            // first and its returned type decides whether the picker opens.
            if (BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getDoctor().getTeam() == null) {
                // 获取团队
                progressDialog = KKHelper.showProgreeDialog(WriteReportActivity.this);

                BizLayer.getInstance().getUserModule().getMyTeamInfo(WriteReportActivity.this, new MyTeamInfoHandler() {

                    @Override
                    public void onGotMyTeamInfo(TeamEntity teamEntity, int type) {
                        progressDialog.dismiss();
                        // Only TYPE_TEAM_JOINED leads to the picker; not joined and
                        // joined-but-pending each show an error dialog, and any other type just
                        // closes the progress dialog.
                        switch (type) {
                        case YaltaConstants.TYPE_TEAM_JOINED:
                            gotoSelectUserPage();
                            break;
                        case YaltaConstants.TYPE_TEAM_UNJOINED:
                            AlertDialog.Builder tDialog = new AlertDialog.Builder(WriteReportActivity.this);
                            tDialog.setIcon(R.drawable.infoicon);
                            tDialog.setTitle("错误");
                            tDialog.setMessage("您尚未加入团队");
                            tDialog.setNegativeButton("确定", null);
                            tDialog.show();
                            break;

                        case YaltaConstants.TYPE_TEAM_JOINED_WITHOUT_AGREE:
                            AlertDialog.Builder unauditedDialog = new AlertDialog.Builder(WriteReportActivity.this);
                            unauditedDialog.setIcon(R.drawable.infoicon);
                            unauditedDialog.setTitle("错误");
                            unauditedDialog.setMessage("您申请加入团队审核还未通过");
                            unauditedDialog.setNegativeButton("确定", null);
                            unauditedDialog.show();
                            break;
                        }
                    }

                    @Override
                    public void onGotDataFailed(YaltaError error) {
                        // A failed team lookup closes the dialog without opening the picker.
                        progressDialog.dismiss();
                    }
                });

            } else {
                gotoSelectUserPage();
            }

            break;

        default:
            break;
        }
    }

    /**
     * 跳转到选择协作人员页面
     */
    protected void gotoSelectUserPage() {
        // Passes the case id and the consultation flag; the picker's result comes back to
        // onActivityResult under REQUEST_CODE_ADD_COREPORT_PEOPLE.
        Intent intent = new Intent(WriteReportActivity.this, ChatUserAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("medicalcaseId", medicalcaseId);
        intent.putExtras(bundle);
        intent.putExtra("isConsultation", true);
        startActivityForResult(intent, REQUEST_CODE_ADD_COREPORT_PEOPLE);
    }

    /**
     * 添加会诊人员
     */
    public static final int REQUEST_CODE_ADD_COREPORT_PEOPLE = 0;


    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
