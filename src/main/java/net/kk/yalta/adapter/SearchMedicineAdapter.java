/*
 * Shows TypeInfoBean entries as rows with a name and a checked or unchecked icon. The adapter
 * never changes the check state itself: a tap on the icon only reports isFirstView and the row
 * position through the StatusChangeListener from setListener, so that listener must be set before
 * any row is tapped. The list passed in is kept by reference, and setData swaps it without
 * notifying the view.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.bean.TypeInfoBean;
import net.kk.yalta.utils.StatusChangeListener;

public class SearchMedicineAdapter extends BaseAdapter {

	Context context;
	List<TypeInfoBean> med_list = new ArrayList<TypeInfoBean>();
	/**
	 * Passed unchanged to the listener on every icon tap, together with the position.
	 */
	boolean isFirstView;
	StatusChangeListener listener;
	
	
	public StatusChangeListener getListener() {
		return listener;
	}

	public void setListener(StatusChangeListener listener) {
		this.listener = listener;
	}

	public SearchMedicineAdapter(Context context,List<TypeInfoBean> list,boolean isFirstView) {
		this.context = context;
		med_list = list;
		this.isFirstView = isFirstView;
	}

	public void setData(List<TypeInfoBean> list) {
		med_list = list;
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list given to the constructor or setData must not be
		// null.
		return med_list.size();
	}

	@Override
	public Object getItem(int position) {
		return med_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final int newPosition = position;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.search_medicine_item, null);
			viewHolder.medicine_name = (TextView) convertView
					.findViewById(R.id.tv_medicine_name);
			viewHolder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_ischecked);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.medicine_name.setText(med_list.get(position).getName());
		TypeInfoBean bean = med_list.get(position);
		// The icon is chosen from isChecked on every bind, so a recycled row shows its own item's
		// state.
		boolean isChecked = bean.isChecked();
		if(isChecked){
			viewHolder.iv_image.setImageDrawable(context.getResources().getDrawable(R.drawable.checked));
		}
		else {
			viewHolder.iv_image.setImageDrawable(context.getResources().getDrawable(R.drawable.unchecked));
		}
		// A new listener is set on each bind and replaces the one from the row's previous item, so
		// the captured position matches the item the row shows now.
		viewHolder.iv_image.setOnClickListener(new  android.view.View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				listener.changeStatus(isFirstView, newPosition);
			}
			
		});
		
		return convertView;
	}

	class ViewHolder {
		TextView medicine_name;
		ImageView iv_image;
	}

	

}
