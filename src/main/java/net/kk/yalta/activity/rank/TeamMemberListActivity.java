/*
 * Lists the doctors in one team, using the team id passed in the intent extras, and opens a
 * doctor's detail screen when a row is tapped. onCreate sets up the list view, its adapter and the
 * image display options, reads teamId, then calls showDoctorList to request the members from the
 * rank module. The reply replaces the contents of doctorList with the doctor records of the
 * returned users and tells the adapter to redraw. The adapter and the item click handler both read
 * doctorList directly, so a row position is also an index into that list.
 */
package net.kk.yalta.activity.rank;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.TeamMemberListHandler;
import net.kk.yalta.dao.DoctorEntity;
import net.kk.yalta.dao.UserEntity;
import net.kk.yalta.utils.KKHelper;

public class TeamMemberListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView doctorListView;
    private DoctorListAdapter doctorListAdapter;
    /**
     * Shared by the adapter and onItemClick. It is only changed inside the load callback, which
     * then calls notifyDataSetChanged.
     */
    private List<DoctorEntity> doctorList;

    private String teamId;

    private ProgressDialog progressDialog;
    private Button btn_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_member_list);

        bindBackButton();

        doctorList = new ArrayList<DoctorEntity>();
        doctorListView = (ListView) findViewById(R.id.doctor_list);
        doctorListAdapter = new DoctorListAdapter();
        doctorListView.setAdapter(doctorListAdapter);
        doctorListView.setOnItemClickListener(this);



        // Rows show the app icon while loading, for an empty URI and on failure, with images
        // cached in memory and on disk and drawn with corners rounded by 20. The options are set
        // before the load starts, and the list stays empty until then, so no row is drawn without
        // them.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon)
                .showImageForEmptyUri(R.drawable.icon).showImageOnFail(R.drawable.icon).cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();

       Bundle bundle= this.getIntent().getExtras();
       // The member request is keyed by this id.
       teamId=bundle.getString("teamId") ;


        showDoctorList();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps on the doctor list open a detail screen.
        switch (parent.getId()) {
            case R.id.doctor_list:

                Intent intent = new Intent(this, DoctorDetailActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes doctorList, which matches the adapter's rows because
                // getCount is its size.
                bundle.putString("doctorId", doctorList.get(position).getDoctorId());
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            default:
                break;
        }
    }



    private void showDoctorList( ) {
        progressDialog= KKHelper.showProgreeDialog(this);
        BizLayer.getInstance().getRankModule().getTeamMemberList(teamId, this, new TeamMemberListHandler() {
            @Override
            public void onGotUserList(List<UserEntity> userList,boolean isHasMore) {
                progressDialog.dismiss();
                // Clearing first means a repeated load replaces the rows instead of adding to
                // them.
                doctorList.clear();

                for (UserEntity user :
                        userList) {
                    // Users without a doctor record are skipped, so 5 users of whom 2 have no
                    // doctor give 3 rows.
                    if(user.getDoctor()!=null){
                        doctorList.add(user.getDoctor());
                    }
                }
                doctorListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGotDataFailed(YaltaError error) {
                // On failure the list keeps whatever it held, which is empty on the first load.
                progressDialog.dismiss();
            }
        });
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

    class DoctorListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return doctorList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DoctorItemView doctorItemView = null;

            // Recycled rows reuse the holder stored in their tag, so the view lookups run only
            // when a row is first inflated.
            if (convertView == null) {
                doctorItemView = new DoctorItemView();

                convertView = LayoutInflater.from(TeamMemberListActivity.this).inflate(R.layout.rank_doctor_list_item, null);

                doctorItemView.tvDoctorName = (TextView) convertView.findViewById(R.id.tvDoctorName);
                doctorItemView.imgAvatar = (ImageView) convertView.findViewById(R.id.ivDoctorHead);
                doctorItemView.tvDoctorCareer = (TextView) convertView.findViewById(R.id.tvDoctorCareer);
                doctorItemView.tvDoctorLocation = (TextView) convertView.findViewById(R.id.tvDoctorLocation);
                doctorItemView.tvDoctorRank = (TextView) convertView.findViewById(R.id.tvBadge);
                doctorItemView.tvDoctorLeader = (TextView) convertView.findViewById(R.id.tvDoctorLeader);

                convertView.setTag(doctorItemView);
            } else {
                doctorItemView = (DoctorItemView) convertView.getTag();
            }

            doctorItemView.tvDoctorName.setText(doctorList.get(position).getName());
            // A career of "0" is shown as one year, for example "临床经验:1年", while "5" shows as
            // "临床经验:5年".
            if("0".equals(doctorList.get(position).getCareer())){
                doctorItemView.tvDoctorCareer.setText("临床经验:"+1+"年");
            } else {
                doctorItemView.tvDoctorCareer.setText("临床经验:"+doctorList.get(position).getCareer()+"年");
            }

            // A hospital name that is null or the literal text "null" shows as empty. Setting the
            // text in both branches clears a recycled row's old value.
            if(doctorList.get(position).getHospitalName()!=null&&!"null".equals(doctorList.get(position).getHospitalName())){
                doctorItemView.tvDoctorLocation.setText(doctorList.get(position).getHospitalName());
            } else {
                doctorItemView.tvDoctorLocation.setText("");
            }

            ImageLoader.getInstance().displayImage(doctorList.get(position).getImg(), doctorItemView.imgAvatar, options);
            // The rank is shown as it is, with no 999+ cap here.
            doctorItemView.tvDoctorRank.setText("" + doctorList.get(position).getRank());

            // Both branches set visibility because a recycled row may still show the leader label
            // from its previous doctor.
            if (doctorList.get(position).getIsLeader()) {
                doctorItemView.tvDoctorLeader.setVisibility(View.VISIBLE);
            } else {
                doctorItemView.tvDoctorLeader.setVisibility(View.GONE);

            }

            return convertView;
        }

        /**
         * Holds a row's looked-up views so getView can refill them without searching the layout
         * again.
         */
        private class DoctorItemView {
            ImageView imgAvatar;
            TextView tvDoctorName, tvDoctorCareer, tvDoctorLocation, tvDoctorRank, tvDoctorLeader;

            DoctorItemView() {
            }
        }
    }
    /**
     * Assigned in onCreate and read by the adapter for every avatar.
     */
    DisplayImageOptions options;

}
