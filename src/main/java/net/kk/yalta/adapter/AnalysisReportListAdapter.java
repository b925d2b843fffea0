/*
 * Binds a list of AnalysisReportBean groups to rows, each showing the group name, an icon loaded
 * through ImageLoader, a continue caption and a nested SwipeMenuListView fed by a fresh
 * AnalysisReportChildAdapter. Groups with children show the add button, and empty groups show a
 * radio group reset to its "no" choice. Tapping add, or checking "yes", calls the listener's
 * updateContent with the group's type, so setListener must be called before rows are used. The
 * Activity passed to the constructor is cast to OnChangeListener for every child adapter, so it
 * must implement that interface or getView throws ClassCastException.
 */
package net.kk.yalta.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.bean.AnalysisReportBean;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.OnChangeListener;

public class AnalysisReportListAdapter extends BaseAdapter{
	List<AnalysisReportBean> arblist = new ArrayList<AnalysisReportBean>();
	OnChangeListener listener;
	Context context;
	Activity ac;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public AnalysisReportListAdapter(Context context, List<AnalysisReportBean> arblist,Activity ac) {
		this.context = context;
		this.arblist = arblist;
	    this.ac=ac;
	}

	public OnChangeListener getListener() {
		return listener;
	}

	public void setListener(OnChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Swaps the backing list reference without notifying the view; callers must call
	 * notifyDataSetChanged for the change to show.
	 */
	public void setData(List<AnalysisReportBean> arblist) {
		this.arblist = arblist;
	}

	@Override
	public int getCount() {
		return arblist.size();
	}

	@Override
	public Object getItem(int position) {
		return arblist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(null==convertView){
			viewHolder = new ViewHolder();
			convertView=View.inflate(context, R.layout.activity_analysis_report_item, null);
			viewHolder.type_name=(TextView)convertView.findViewById(R.id.type_name);
			viewHolder.list_view=(SwipeMenuListView)convertView.findViewById(R.id.item_list_view);
			viewHolder.go_on_do_sth=(TextView)convertView.findViewById(R.id.go_on_do_sth);
			viewHolder.go_on_add=(LinearLayout)convertView.findViewById(R.id.bt_commit_add);
			viewHolder.rg_group=(RadioGroup)convertView.findViewById(R.id.rg_medicine);
			viewHolder.iv_icon=(ImageView)convertView.findViewById(R.id.iv_icon);
		
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		viewHolder.type_name.setText(arblist.get(position).getName());
		// A new child adapter is built on each bind, so a recycled row never keeps the previous
		// group's children.
		AnalysisReportChildAdapter child_adapter=new AnalysisReportChildAdapter(context, arblist.get(position).getList(), viewHolder.list_view);
		viewHolder.list_view.setAdapter(child_adapter);
		child_adapter.setListener((OnChangeListener)ac);
		imageLoader.displayImage(arblist.get(position).icon, viewHolder.iv_icon,
				DisplayOptions.getOption());
		viewHolder.go_on_do_sth.setText(arblist.get(position).getContinuename());
		
		if(arblist.get(position).getList().size()>0){
			viewHolder.rg_group.setVisibility(View.GONE);
			viewHolder.go_on_add.setVisibility(View.VISIBLE);
		}else{
			viewHolder.rg_group.setVisibility(View.VISIBLE);
			viewHolder.go_on_add.setVisibility(View.GONE);
			// Checking "no" here runs before the listener below is replaced, so a recycled row's
			// old listener sees the "no" id and ignores it instead of firing updateContent.
			RadioButton rb_button=(RadioButton)viewHolder.rg_group.findViewById(R.id.rg_medicine_no);
			rb_button.setChecked(true);
		}
		
		// Captured as final so both callbacks report this group's type, not that of whatever group
		// the recycled view shows later.
		final int type=	arblist.get(position).getType();
		
		viewHolder.go_on_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.updateContent(type);
			}
		});
		
		viewHolder.rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the "yes" id triggers an update; switching back to "no" does nothing.
				if (checkedId == R.id.rg_medicine_yes) {
					listener.updateContent(type);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView type_name;
		TextView go_on_do_sth;
		LinearLayout go_on_add;
		RadioGroup rg_group;
		RadioButton rb_button;
		TextView do_sth;
		SwipeMenuListView list_view;
		ImageView iv_icon;
	}

}
