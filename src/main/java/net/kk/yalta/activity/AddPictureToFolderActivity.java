/*
 * Shows the pictures held in one child folder. The folder arrives as a Serializable extra, and its
 * id becomes the pid of a single POST to the askmaterial.getlist action. The reply is rendered as
 * a vertical strip of thumbnails, with the uploader name and upload time above it. Tapping a
 * thumbnail opens OriImageActivity with that item's full-size image URL. The Volley queue is
 * created in onCreate and stopped in onDestroy.
 */
package net.kk.yalta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.FolderBean;
import net.kk.yalta.bean.GetFolderPictureBean;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.GsonRequestPost;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.CheckNetUtils;
import net.kk.yalta.utils.DataFormatUtils;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.Util;

public class AddPictureToFolderActivity extends BaseActivity implements OnClickListener {
    private ImageView iv_back,iv_removedoctor,iv_image;
    private FolderBean.ChildFolder childFolder;
    private String pid;
    private LinearLayout ll_case;
    private TextView tv_title,tv_time,tv_name,tv_picture;
    private RequestQueue mRequestQueue;
    private ArrayList<GetFolderPictureBean.GetFolderPictureItem> mData;
    private String pic_name;
    private ArrayList<String> mAddData;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpicturetofolder);
        mRequestQueue = Volley.newRequestQueue(this);
        // The folder extra is required, because pid is derived from childFolder.id. A missing
        // extra fails here, before any request is made.
        childFolder= (FolderBean.ChildFolder) getIntent().getSerializableExtra("childFolder");
        userId=getIntent().getStringExtra("userId");
        pic_name=getIntent().getStringExtra("pic_name");
        pid=childFolder.id+"";
        // initView must run before loadData, because the response listener writes into tv_name,
        // tv_time and ll_case.
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        mRequestQueue.stop();
        super.onDestroy();
    }
    
    private void loadData() {
        // With no network type available, the request is skipped and only a toast is shown, which
        // leaves the list empty.
        if (CheckNetUtils.getAPNType(this) == -1) {
            ToastUtils.ShowShort(this, R.string.network_failed);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "askmaterial.getlist");
        params.put("accesstoken", BaseApplication.getInstance()
                .getUserInfoBean().accesstoken);
        params.put("userid", userId);
        params.put("type", "0");
        params.put("pid", pid);
        params.put("querytype", "0");
        // Default params are merged after the query-specific keys, so a default with the same name
        // replaces them. querycount and startid are put after the merge, so they always keep these
        // values.
        params.putAll(UrlBuilder.getInstance().getDefaultParams());
        params.put("querycount", "15");
        params.put("startid", "0");
        String url = YaltaConstants.KEIV_URL;
        GsonRequestPost<GetFolderPictureBean> gsonRequest = new GsonRequestPost<GetFolderPictureBean>(
        url, GetFolderPictureBean.class, null, LoadDataListener(),
        DataErrorListener(),params);
        mRequestQueue.add(gsonRequest);
    }
    private Listener<GetFolderPictureBean> LoadDataListener() {
        return new Listener<GetFolderPictureBean>() {

            @Override
            public void onResponse(GetFolderPictureBean response) {
            	Util.logErro("kktest", String.valueOf(response.data));
                
                // Code 1 fills the list and header, and code 4 prompts a fresh login. Any other
                // code is ignored without feedback.
                if (response.code == 1) {
                	
                    showView(response.data.list);
                    mData = response.data.list;
                    tv_name.setText(response.data.nickname);
                    // The server time is formatted by DataFormatUtils and prefixed with the
                    // uploaded-at label.
                    tv_time.setText("上传于"+DataFormatUtils.timeToReverseDataShort(response.data.time));
                    
                    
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
                // Any Volley failure reported for this request produces the same network-failed
                // toast and leaves the view unchanged.
                ToastUtils.ShowShort(getApplicationContext(),
                        R.string.network_failed);
            }
        };
    }
    private void initView() {
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText("图片");
        tv_picture= (TextView) findViewById(R.id.tv_picture);
        tv_picture.setText(pic_name);
        tv_time=(TextView)findViewById(R.id.tv_time);
        tv_name=(TextView)findViewById(R.id.tv_name);
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
       
        ll_case=(LinearLayout) findViewById(R.id.ll_case);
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
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Rebuilds the thumbnail strip from scratch. A null list leaves the current views untouched.
     */
    private void showView(final ArrayList<GetFolderPictureBean.GetFolderPictureItem> data) {
        if (data!=null) {
            Util.logErro("kktest", data.toString()+"..................");
            // Clearing first keeps a repeated call from stacking a second copy of the thumbnails.
            ll_case.removeAllViews();
            for (int i=0;i<data.size();i++){
                // Copied into a final local so that each click listener opens the picture at its
                // own index rather than the loop's last value.
                final int position = i;
                View view = View.inflate(getApplicationContext(), R.layout.item_addpictureforfolder, null);
                iv_image=(ImageView)view.findViewById(R.id.iv_image);
                // Thumbnails load asynchronously from smallimg through the shared ImageLoader. The
                // full image URL orgimmg is only used on click.
                imageLoader.displayImage(data.get(i).smallimg, iv_image,
                        DisplayOptions.getOption());
                iv_image.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(AddPictureToFolderActivity.this, OriImageActivity.class);
                        intent.putExtra("url",data.get(position).orgimmg);
                        startActivity(intent);
                    }  
                });
                // Inserting at index i into a freshly cleared layout keeps the thumbnails in the
                // order the server sent them.
                ll_case.addView(view,i);

            }

        } 
    }
}
