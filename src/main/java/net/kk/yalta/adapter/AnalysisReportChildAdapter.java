/*
 * Binds AnalysisReportChildBean rows to a list whose items show three values, a name and a
 * formatted remark, reusing row views through ViewHolder tags. Every getView call also installs a
 * one-item swipe delete menu and its click handler on the SwipeMenuListView passed to the
 * constructor, replacing the previous ones. Tapping delete passes the row's bean id and 0 to the
 * OnChangeListener, which must be set through setListener beforehand.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.bean.AnalysisReportChildBean;
import net.kk.yalta.utils.OnChangeListener;

public class AnalysisReportChildAdapter extends BaseAdapter {
    Context context;
    /**
     * The empty list is replaced by the constructor argument, which is stored directly. Changes to
     * the caller's list therefore show up here after notifyDataSetChanged.
     */
    List<AnalysisReportChildBean> arcb_list = new ArrayList<>();
    SwipeMenuListView child_listview;
    OnChangeListener listener;

    public AnalysisReportChildAdapter(Context context, List<AnalysisReportChildBean> arcb_list, SwipeMenuListView child_listview) {
        this.context = context;
        this.arcb_list = arcb_list;
        this.child_listview = child_listview;
    }

    public OnChangeListener getListener() {
        return listener;
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return arcb_list.size();
    }

    @Override
    public Object getItem(int position) {
        return arcb_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id; it is not tied to the bean's own id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final AnalysisReportChildBean bean = arcb_list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.analysis_report_child_item, null);
            viewHolder.first_name = (TextView) convertView.findViewById(R.id.first_name);
            viewHolder.second_name = (TextView) convertView.findViewById(R.id.second_name);
            viewHolder.third_name = (TextView) convertView.findViewById(R.id.third_name);
            viewHolder.third_child_name = (TextView) convertView.findViewById(R.id.third_child_name);
            viewHolder.fourth_name = (TextView) convertView.findViewById(R.id.fourth_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.first_name.setText(bean.getValue1());
        viewHolder.second_name.setText(bean.getName());
        viewHolder.third_name.setText(bean.getValue2());
        viewHolder.third_child_name.setText(bean.getValue3());
        // The remark is inserted into the beizhu string resource as a format argument.
        viewHolder.fourth_name.setText(context.getResources().getString(R.string.beizhu, bean.getRemark()));
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        // Because this runs on each row bind, the creator and click listener are rebuilt and reset
        // repeatedly; each version behaves the same.
        child_listview.setMenuCreator(creator);
        child_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        listener.updateContent(arcb_list.get(position).getId(),0);
                        break;
                }
                return false;
            }
        });
        return convertView;
    }

    private int dp2px(int dp) {
        // Multiplies by the screen density; at density 2.0 the 90 dp menu width becomes 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    class ViewHolder {
        TextView first_name;
        TextView second_name;
        TextView third_name;
        TextView third_child_name;
        TextView fourth_name;
    }
}
