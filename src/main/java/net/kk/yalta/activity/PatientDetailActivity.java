/*
 * Hosts a patient-info fragment and a folder fragment in one container for a single patient, and
 * switches between them with a radio group. Switching hides and shows the fragments instead of
 * replacing them. onCreate reads the extras, reuses fragments the manager restored by tag or
 * creates new ones, and initView adds them when needed and sets up the tabs. The activity
 * publishes itself in a static field and registers with BaseApplication's activity list, leaving
 * that list in onDestroy. The info fragment reports the patient name back through
 * setOnPatientNameAndSex, which replaces the title.
 */
package net.kk.yalta.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.fragment.AboutPatientFragment;
import net.kk.yalta.fragment.FolderFragment;

public class PatientDetailActivity extends FragmentActivity implements
        View.OnClickListener, AboutPatientFragment.OnPatientListener {
    /**
     * Set to the most recently created instance in onCreate; onDestroy does not reset it.
     */
    public static PatientDetailActivity instance = null;
    public String tag = "";
    public String patientId = "";
    String sex = "";
    TextView tv_title;
    private ImageView iv_back;
    private RadioGroup rg_patient;
    private AboutPatientFragment aboutPatientFragment;
    private FolderFragment folderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patientdetail);
        instance = this;
        // getExtras() must be non-null here. A missing key yields null, not the "" default.
        tag = getIntent().getExtras().getString("tag");
        patientId = getIntent().getExtras().getString("patientId");
        aboutPatientFragment = (AboutPatientFragment) getSupportFragmentManager()
                .findFragmentByTag("about");
        folderFragment = (FolderFragment) getSupportFragmentManager()
                .findFragmentByTag("folder");
        // If either tag lookup fails, both fragments are recreated. Only folderFragment receives
        // the patientId argument.
        if (aboutPatientFragment == null || folderFragment == null) {
            aboutPatientFragment = new AboutPatientFragment();
            folderFragment = new FolderFragment();
            Bundle bundle = new Bundle();
            bundle.putString("patientId", patientId);

            folderFragment.setArguments(bundle);
        }
        initView();
        BaseApplication.getInstance().addActivity(PatientDetailActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getExtras().getString("name"));
        // After recreation the manager has already restored both fragments, so adding them again
        // is skipped.
        if (!aboutPatientFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            // 把两个Fragment都添加到fl_layout容器中
            transaction.add(R.id.fl_layout, aboutPatientFragment, "about").add(
                    R.id.fl_layout, folderFragment, "folder");
            // 先全部隐藏，再显示aboutPatientFragment
            transaction.hide(aboutPatientFragment).hide(folderFragment)
                    .show(aboutPatientFragment);
            transaction.commit();
        }
        rg_patient = (RadioGroup) findViewById(R.id.rg_patient);

        rg_patient
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each tab hides both fragments and then shows the chosen one, so exactly
                        // one stays visible.
                        switch (checkedId) {
                            case R.id.rb_patient1:
                                FragmentTransaction transaction = getSupportFragmentManager()
                                        .beginTransaction();

                                transaction
                                        .hide(aboutPatientFragment)
                                        .hide(folderFragment)
                                        .show(aboutPatientFragment);
                                transaction.commit();
                                break;
                            case R.id.rb_patient2:
                                FragmentTransaction transaction1 = getSupportFragmentManager()
                                        .beginTransaction();
                                transaction1.hide(aboutPatientFragment)
                                        .hide(folderFragment).show(folderFragment);
                                transaction1.commit();
                                break;

                            default:
                                break;
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Returns the "tag" extra read in onCreate.
     */
    public String getTag() {
        return tag;
    }

    public String getPatientId() {
        return patientId;
    }

    @Override
    public void setOnPatientNameAndSex(String name, String sex) {
        tv_title.setText(name);
    }
}
