/*
 * Feeds a grid of doctors, each cell showing the doctor's name and a picture loaded from imageurl
 * by the shared Universal Image Loader instance, using options from DisplayOptions. Cells are
 * reused through a ViewHolder tag.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.bean.Doctor;
import net.kk.yalta.utils.DisplayOptions;

public class AnalysisReportGrideviewAdapter extends BaseAdapter {
    Context context ;
    List<Doctor> arglist = new ArrayList<>();
    private ImageLoader imageLoader;

    public AnalysisReportGrideviewAdapter(Context context,List<Doctor> arglist){
        this.context = context;
        this.arglist = arglist;
        imageLoader = ImageLoader.getInstance();
    }
    @Override
    public int getCount() {
        return arglist.size();
    }

    @Override
    public Object getItem(int position) {
        return arglist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for the grid to redraw.
     */
    public  void setData( List<Doctor> arglist){
        this.arglist = arglist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.analysis_report_gridview_item, null);
            viewHolder.logo_url = (ImageView) convertView.findViewById(R.id.iv_image);
            viewHolder.doctor_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.doctor_name.setText(arglist.get(position).name);
        // Called on every bind, including reused cells, so a recycled ImageView is pointed at the
        // current doctor's URL.
        imageLoader.displayImage(arglist.get(position).imageurl, viewHolder.logo_url, DisplayOptions.getOption());
        return convertView;
    }


    class ViewHolder{
        TextView doctor_name;
        ImageView logo_url;
    }
}
