/*
 * Feeds a grid of departments: each cell shows the department name and the drawable at the same
 * index of a parallel list of resource ids. A null department list becomes an empty one, so the
 * grid shows no cells. getView inflates department_grid_item only for a new cell and keeps its two
 * views in a Holder tag.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.dao.DepartmentEntity;

public class DepartmentAdapter extends BaseAdapter {

    private List<DepartmentEntity> departments;
    private LayoutInflater inflater;
    private List<Integer> resIds;

    /**
     * resIds is kept as given and must have an entry for every department position.
     */
    public DepartmentAdapter(Context ctx, List<DepartmentEntity> datas, List<Integer> resIds) {
        if (datas == null) {
            departments = new ArrayList<DepartmentEntity>();
        } else {
            departments = datas;
        }
        this.resIds = resIds;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public DepartmentEntity getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.department_grid_item, null);
            holder.de_iv = (ImageView) convertView.findViewById(R.id.department_item_iv);
            holder.de_tv = (TextView) convertView.findViewById(R.id.department_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A missing or short resIds list throws here. The error is only printed, and the cell
        // keeps whatever was bound before the failure, e.g. the new name with a recycled icon.
        try {
            holder.de_tv.setText(departments.get(position).getDepartmentName());
            holder.de_iv.setImageResource(resIds.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public class Holder {
        ImageView de_iv;
        TextView de_tv;
    }
}
