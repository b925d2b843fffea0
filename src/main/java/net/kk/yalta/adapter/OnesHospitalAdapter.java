/*
 * Lists the hospitals and departments a doctor has worked at. Each row shows the hospital name,
 * the department, a start-to-end month range, and an edit icon that opens the hospital info update
 * screen sliding in from the bottom. setData must be called before the list asks for its count,
 * because mData starts with no list.
 */
package net.kk.yalta.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.activity.UpdateDoctorHosInfoActivity;
import net.kk.yalta.bean.DoctorDetailBean;
import net.kk.yalta.utils.DataFormatUtils;

public class OnesHospitalAdapter extends BaseAdapter {
    private ArrayList<DoctorDetailBean.Everhospitaldeptlist> mData;
    private Context mContext;

    /**
     * The context must be an Activity, because the edit click casts it to one to set the
     * transition.
     */
    public OnesHospitalAdapter(Context context) {
        mContext=context;
    }
    public void setData( ArrayList<DoctorDetailBean.Everhospitaldeptlist> data){
        mData=data;
    }

    @Override
    public int getCount() {
        return mData.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_ones_hospital, null);
            holder.tv_name=(TextView)convertView.findViewById(R.id.tv_hospital_name);
            holder.iv_edit=(ImageView)convertView.findViewById(R.id.iv_edit);

            holder.tv_hospital_department=(TextView)convertView.findViewById(R.id.tv_hospital_department);
            holder.tv_hospital_time=(TextView)convertView.findViewById(R.id.tv_hospital_time);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.tv_name.setText(mData.get(position).hospitalname);
        holder.tv_hospital_department.setText(mData.get(position).deptname);
        // starttime and endtime are taken as seconds and turned into milliseconds before
        // formatting. For example, 1,500,000,000 becomes 1,500,000,000,000. Because 1000l is a
        // long literal, the product is computed in long arithmetic.
        holder.tv_hospital_time.setText(DataFormatUtils.timeToDataMonth(mData.get(position).starttime * 1000l)+"-"+DataFormatUtils.timeToDataMonth(mData.get(position).endtime * 1000l));
        // A new listener is set on each bind, and it does not use the position, so every row's
        // icon opens the same screen with no extras.
        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mContext.startActivity(new Intent(mContext, UpdateDoctorHosInfoActivity.class));
                ((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in,0);
            }
        });
        return convertView;
    }
    class ViewHolder{
        private TextView tv_name;
        private ImageView iv_edit;
        private TextView tv_time,tv_hospital_department,tv_hospital_time;
    }
}
