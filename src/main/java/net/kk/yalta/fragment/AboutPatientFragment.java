/*
 * Shows one patient's profile inside PatientDetailActivity: a header with avatar, name, sex and
 * age, and a panel whose content is one of five child fragments chosen by a radio group. The order
 * of lifecycle calls matters. onAttach stores the host as the name/sex listener, and onCreateView
 * builds the child fragments and, through initView, binds the views and keeps the host activity.
 * onActivityCreated then reads the patient id, makes the Volley queue and calls loadData. The
 * response fills the header, reports name and sex to the host, keeps the data and sends a local
 * broadcast. Two header buttons open reservation verification and disease management.
 */
package net.kk.yalta.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.activity.DiseaeseManageActivity;
import net.kk.yalta.activity.PatientDetailActivity;
import net.kk.yalta.activity.PatientVerificationActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.MyPatientInfo;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

/**
 * 有关病人
 *
 */
public class AboutPatientFragment extends Fragment implements View.OnClickListener {
    /**
     * The checked button decides which child fragment fills fl_relative and which title and
     * description are shown above it.
     */
    private RadioGroup rg_person;
    private RelativeLayout rl_info;
    private TextView tv_fragmentname, tv_discrip;
    private OnPatientListener mListener;
    /**
     * The five child fragments are made again on each onCreateView and reused on every radio
     * switch; replace puts one of them into fl_relative.
     */
    private RelativeDetailFragment relativeDetailFragment;
    private RelativeDeseaseFragment relativeDeseaseFragment;
    private RelativeDrugFragment relativeDrugFragment;
    private RelativeAllergyFragment relativeAllergyFragment;
    private RelativeTreatmentFragment relativeTreatmentFragment;
    /**
     * 网络请求Volley
     */
    private RequestQueue mRequestQueue;
    /**
     * 进度框
     */
    private Dialog dialog;
    /**
     * Replaced by the server's current disease list after a successful load, then turned into JSON
     * for the broadcast.
     */
    List<MyPatientInfo.NativeInfo> disease_list = new ArrayList<MyPatientInfo.NativeInfo>();
    /**
     * Stays null until a successful response arrives, so onClick checks it before it opens disease
     * management.
     */
    public MyPatientInfo.Data data;
    /**
     * Empty until onActivityCreated copies the id from the host activity; loadData sends it as the
     * "id" parameter.
     */
    String userId = "";//病人ID
    private ImageLoader imageLoader = ImageLoader.getInstance();
    ImageView iv_image;
    TextView tv_name;
    TextView tv_diseaese_manage;
    /**
     * Set in initView, so it is null before onCreateView has run.
     */
    PatientDetailActivity ac;
    TextView tv_person_reservation;

    /**
     * The host gets the patient's nickname and the same sex label shown in the header, once per
     * successful load.
     */
    public interface OnPatientListener {
        public void setOnPatientNameAndSex(String Name, String Sex);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // OnPatientListener.
        mListener = (OnPatientListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.aboutpatientfragment,
                container, false);
        relativeDetailFragment = new RelativeDetailFragment();
        relativeDeseaseFragment = new RelativeDeseaseFragment();
        relativeDrugFragment = new RelativeDrugFragment();
        relativeAllergyFragment = new RelativeAllergyFragment();
        relativeTreatmentFragment = new RelativeTreatmentFragment();

        // Must come after the child fragments are made, because initView at once commits
        // relativeDetailFragment into the container.
        initView(content);
        iv_image.setFocusable(true);
        iv_image.setFocusableInTouchMode(true);
        iv_image.requestFocus();
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ac was set during onCreateView, which runs before onActivityCreated, so the host is
        // known here.
        userId = ac.getPatientId();
        // The queue is reused if it already exists; onDestroy nulls it so that the next creation
        // builds a new one.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getActivity());
        }
        // Called last because loadData needs both userId and mRequestQueue.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProgressDialogUtils.Close(dialog);
        if (mRequestQueue != null) {
            // A filter that returns true cancels every pending request, so no listener runs after
            // destruction and touches getActivity or the views.
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    private void initView(View content) {

        rl_info = (RelativeLayout) content.findViewById(R.id.rl_info);

        tv_fragmentname = (TextView) content.findViewById(R.id.tv_fragmentname);
        tv_discrip = (TextView) content.findViewById(R.id.tv_discrip);
        tv_diseaese_manage = (TextView) content
                .findViewById(R.id.tv_diseaese_manage);
        tv_name = (TextView) content.findViewById(R.id.tv_name);
        tv_person_reservation = (TextView) content.findViewById(R.id.tv_person_reservation);
        iv_image = (ImageView) content.findViewById(R.id.cover_user_myself);

        // The host must be a PatientDetailActivity; it supplies the tag and the patient id.
        ac = (PatientDetailActivity) getActivity();
        // Tag "3" shows the reservation button and "1" or "2" hide it; a null tag or any other
        // value keeps the layout's own visibility.
        if (ac.getTag() != null) {
            if (ac.getTag().equals("3")) {
                tv_person_reservation.setVisibility(View.VISIBLE);
            } else if (ac.getTag().equals("1") || ac.getTag().equals("2")) {
                tv_person_reservation.setVisibility(View.GONE);
            }
        }
        tv_person_reservation.setOnClickListener(this);
        tv_diseaese_manage.setOnClickListener(this);
        // The basic info child is shown first, before any radio change.
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.fl_relative, relativeDetailFragment);
        transaction.commit();

        rg_person = (RadioGroup) content.findViewById(R.id.rg_person);

        // Each known id swaps the container content and sets the title and description; an id not
        // listed changes nothing.
        rg_person.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction;
                switch (checkedId) {
                    case R.id.rb_1:
                        transaction = getChildFragmentManager()
                                .beginTransaction();
                        transaction.replace(R.id.fl_relative,
                                relativeDetailFragment);
                        transaction.commit();
                        tv_fragmentname.setText("基本信息");
                        // Basic info has no description, so the text left by the previous tab is
                        // cleared.
                        tv_discrip.setText("");
                        break;
                    case R.id.rb_2:
                        transaction = getChildFragmentManager()
                                .beginTransaction();
                        transaction.replace(R.id.fl_relative,
                                relativeDeseaseFragment);
                        transaction.commit();
                        tv_fragmentname.setText("疾病与症状信息");
                        tv_discrip.setText("患者有过的疾病与症状");
                        break;
                    case R.id.rb_3:
                        transaction = getChildFragmentManager()
                                .beginTransaction();
                        transaction.replace(R.id.fl_relative,
                                relativeDrugFragment);
                        transaction.commit();
                        tv_fragmentname.setText("药品信息");
                        tv_discrip.setText("患者有服用过或正在服用的药物");
                        break;
                    case R.id.rb_4:
                        transaction = getChildFragmentManager()
                                .beginTransaction();
                        transaction.replace(R.id.fl_relative,
                                relativeAllergyFragment);
                        transaction.commit();
                        tv_fragmentname.setText("过敏信息");
                        tv_discrip.setText("患者有过的任何过敏");
                        break;
                    case R.id.rb_5:
                        transaction = getChildFragmentManager()
                                .beginTransaction();
                        transaction.replace(R.id.fl_relative,
                                relativeTreatmentFragment);
                        transaction.commit();
                        tv_fragmentname.setText("治疗或检查及手术信息");
                        tv_discrip.setText("患者有过的任何治疗、检查及手术");
                        break;
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // 清除子FragmentManager，避免再次附加时使用已销毁的实例
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取基本信息数据
     */
    public void loadData() {
        int internetInt = CheckNetUtils.getAPNType(getActivity());
        // A result of -1 from CheckNetUtils means no usable network: only a toast is shown, with
        // no request and no dialog.
        if (internetInt == -1) {
            ToastUtils.ShowShort(getActivity(), R.string.network_failed);
        } else {
            String token = BaseApplication.getInstance().getUserInfoBean().accesstoken;
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "patient.getbaseinfo");
            params.put("id", userId + "");
            params.put("accesstoken", token);
            // The default parameters are merged after the call, so for any key in both maps the
            // default value replaces the one put above.
            UrlBuilder.getInstance().makeRequestV2(params);
            params.putAll(UrlBuilder.getInstance().getDefaultParams());
            GsonRequestPost<MyPatientInfo> gsonRequest = new GsonRequestPost<MyPatientInfo>(
                    YaltaConstants.KEIV_URL, MyPatientInfo.class, null,
                    LoadDataListener(), DataErrorListener(), params);

            // Volley delivers results on the main thread, and this method runs there too, so
            // dialog is set before any listener can close it.
            mRequestQueue.add(gsonRequest);
            dialog = ProgressDialogUtils.showDialog(getActivity(), "正在加载信息,请稍等...", true);
        }
    }

    private Response.Listener<MyPatientInfo> LoadDataListener() {
        return new Response.Listener<MyPatientInfo>() {

            @Override
            public void onResponse(MyPatientInfo response) {
                // The dialog is closed for every response code, not only for success.
                ProgressDialogUtils.Close(dialog);
                // Code 1 fills the screen, code 4 asks the user to log in, and any other code only
                // closes the dialog.
                if (response.code == 1) {
                    if (response.data != null) {
                        data = response.data;
                        MyPatientInfo.PersonInfo info = response.data.userinfo;
                        disease_list = response.data.genetichistory.nowlist;
                        imageLoader.displayImage(info.imageurl, iv_image,
                                DisplayOptions.getOption());
                        String sex_info = "";
                        // Sex 1, 2 and 0 map to male, female and private labels; any other value
                        // leaves an empty label. For example, nickname "A", sex 2 and age 30 give
                        // the header text "A  女,30岁".
                        if (info.sex == 1) {
                            sex_info = "男";
                        } else if (info.sex == 2) {
                            sex_info = "女";
                        } else if (info.sex == 0) {
                            sex_info = "保密";
                        }
                        mListener.setOnPatientNameAndSex(info.nickname, sex_info);
                        tv_name.setText(info.nickname + "  " + sex_info + ","
                                + info.age + "岁");

                        // The broadcast stays inside this app's process. It carries the user info
                        // and the current disease list as JSON strings.
                        Intent msgIntent2 = new Intent(
                                "com.iyours.app.action.INITCOURSE");
                        String jsonString = new Gson().toJson(info);
                        String diseaseString = new Gson().toJson(disease_list);
                        msgIntent2.putExtra("initCourseSuccess", jsonString);
                        msgIntent2.putExtra("diseaselist", diseaseString);
                        // Limits the intent to this app's package as well as sending it through
                        // LocalBroadcastManager.
                        msgIntent2.setPackage(getActivity().getPackageName());
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(msgIntent2);


                    }
                } else if (response.code == 4) {
                    Util.showGoLoginDialog(getActivity());
                }
            }
        };
    }

    private Response.ErrorListener DataErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including timeouts and server errors, shows the same network
                // failure toast.
                ProgressDialogUtils.Close(dialog);
                ToastUtils.ShowShort(getActivity().getApplicationContext(),
                        R.string.network_failed);
            }
        };
    }

    /**
     * Returns null until a successful load or a setData call.
     */
    public MyPatientInfo.Data getData() {
        return data;
    }

    /**
     * Replaces the held data without refreshing the header views.
     */
    public void setData(MyPatientInfo.Data data) {
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_person_reservation:
                // The patient id is read again from the host activity, not from userId.
                Intent intent = new Intent(getActivity(), PatientVerificationActivity.class);
                intent.putExtra("patientId", ac.getPatientId());
                startActivity(intent);
                break;
            case R.id.tv_diseaese_manage:
                // 数据尚未加载完成
                if (data == null || data.userinfo == null) {
                    break;
                }
                Intent intentDise = new Intent(getActivity(), DiseaeseManageActivity.class);
                intentDise.putExtra("imageurl", data.userinfo.imageurl);
                intentDise.putExtra("nickname", data.userinfo.nickname);
                // Sex and age are sent as decimal strings, for example sex 1 becomes "1", so the
                // receiving side must parse them.
                intentDise.putExtra("sex", data.userinfo.sex + "");
                intentDise.putExtra("age", data.userinfo.age + "");
                intentDise.putExtra("address", data.userinfo.address);
                // Passes the id used for loading the data, which is the one copied in
                // onActivityCreated.
                intentDise.putExtra("userid", userId);
                startActivity(intentDise);
                break;
        }
    }
}
