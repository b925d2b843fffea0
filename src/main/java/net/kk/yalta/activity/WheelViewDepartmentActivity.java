/*
 * Shows a wheel picker of departments fetched from the server and returns the chosen one to the
 * caller. onCreate sends an ask.getdeptlist request behind a progress dialog. A code 1 reply with
 * data fills mData and the parallel name list arrayList, then initview builds the wheel. The
 * fields relative and id hold the current pick; they are set on first display and on each wheel
 * change. Done returns them with result code 101 under the extras department and id, while Cancel
 * finishes without setting a result.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.bean.DepartmentBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.WheelView;

/**
 * 科室
 */
public class WheelViewDepartmentActivity extends BaseActivity implements View.OnClickListener {
    private WheelView wheelview;
    private TextView tv_cancer;
    private TextView tv_done;
    private ArrayList<DepartmentBean.DepartmentItem> mData;
    /**
     * Created per activity in onCreate and stopped in onDestroy, so its dispatch threads end with
     * the screen.
     */
    private RequestQueue mRequestQueue;
    private Dialog dialog;
    protected ArrayList<String> arrayList;
    private RelativeLayout rl_layout_title;
    /**
     * Together with relative, stays at its default (0 and null) until the list loads, so pressing
     * Done before that returns department null and id 0.
     */
    private int id;
    private String relative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheelviewdepartment);
        rl_layout_title = (RelativeLayout) findViewById(R.id.rl_layout_title);
        mRequestQueue = Volley.newRequestQueue(this);
        tv_cancer = (TextView) findViewById(R.id.tv_cancer);
        tv_cancer.setOnClickListener(this);
        tv_done = (TextView) findViewById(R.id.tv_done);
        tv_done.setOnClickListener(this);
        loadData();
    }

    @Override
    protected void onDestroy() {
        mRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                Intent intent = new Intent();
                intent.putExtra("department",relative);
                intent.putExtra("id",id);
                setResult(101,intent);
                finish();
                break;
            case R.id.tv_cancer:
                finish();
                break;
        }
    }

    private void loadData() {
        // 判断网络
        if (CheckNetUtils.getAPNType(this) == -1) {
            ToastUtils.ShowShort(this, R.string.network_failed);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "ask.getdeptlist");
            params.putAll(UrlBuilder.getInstance().getDefaultParams());
            String url = UrlBuilder.getInstance().makeRequestV2(params);

            GsonRequest<DepartmentBean> gsonRequest = new GsonRequest<DepartmentBean>(
                    url, DepartmentBean.class, null, LoadDataListener(),
                    DataErrorListener());

            mRequestQueue.add(gsonRequest);
            // Showing the dialog after add is fine because Volley delivers replies on the main
            // thread. That thread cannot run a listener until onCreate returns, so dialog is set
            // before Close is called.
            dialog = ProgressDialogUtils.showDialog(this, "正在请求，请稍后");
        }
    }


    private Response.Listener<DepartmentBean> LoadDataListener() {
        return new Response.Listener<DepartmentBean>() {
            @Override
            public void onResponse(DepartmentBean response) {
                ProgressDialogUtils.Close(dialog);
                // Any code other than 1 or 4 only closes the dialog and leaves the wheel empty.
                if (response.code == 1) {
                    if (null != response.data) {
                        mData = response.data.list;
                        arrayList = new ArrayList<String>();
                        // arrayList keeps the same order as mData, so an index on the wheel is
                        // also an index into mData.
                        for (int i = 0; i < mData.size(); i++) {
                            arrayList.add(mData.get(i).name);
                        }

                        initview();
                    }
                } else if (response.code == 4) {
                    Util.showGoLoginDialog(getApplicationContext());
                }
            }
        };
    }

    private Response.ErrorListener DataErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.Close(dialog);
                ToastUtils.ShowShort(getApplicationContext(),
                        R.string.network_failed);
            }
        };
    }

    private void initview() {
        wheelview = (WheelView) findViewById(R.id.wheelview);
        // Index 3 (or the last index for shorter lists) is selected on open. relative and id are
        // set to match so that Done works without scrolling.
        wheelview.setOffset(2);
        wheelview.setItems(arrayList);
        if (!arrayList.isEmpty()) {
            // For example, 10 departments select index 3, and 2 departments select index 1.
            int selection = Math.min(3, arrayList.size() - 1);
            wheelview.setSeletion(selection);
            relative=arrayList.get(selection);
            id = mData.get(selection).id;
        }
        wheelview.setOnWheelViewListener(
                new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        relative = item;

                        // The id is found by matching the name. With duplicate names the first
                        // entry wins, and a name with no match leaves id at its previous value.
                        for (int i = 0; i < mData.size(); i++) {
                            if (item.equals(mData.get(i).name)) {
                                id = mData.get(i).id;
                                break;
                            }
                        }

                    }
                });
    }
}
