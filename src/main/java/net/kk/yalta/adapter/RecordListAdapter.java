package net.kk.yalta.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.kk.yalta.R;

/**
 * Rows of a patient's record (diseases, drugs, allergies, treatments): a name, a time or age and a
 * remark each, in the disease_item row. Subclasses say which fields of their item go where.
 */
public abstract class RecordListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> mData;

	public RecordListAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
	}

	public void setData(List<T> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.disease_item, null);
		}
		bind(getItem(position), (TextView) convertView.findViewById(R.id.tv_name),
				(TextView) convertView.findViewById(R.id.tv_time),
				(TextView) convertView.findViewById(R.id.tv_remark));
		return convertView;
	}

	protected abstract void bind(T item, TextView tv_name, TextView tv_time, TextView tv_remark);

	protected String age(int age) {
		return mContext.getResources().getString(R.string.age_info, age);
	}
}
