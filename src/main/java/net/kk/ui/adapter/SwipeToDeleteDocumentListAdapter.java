/*
 * Binds DocumentEntity records to recycled rows that show a title, a body (text or thumbnail), a
 * date and a right-side area whose width and click callback come from the first constructor.
 * getView inflates a row once and keeps its child views in a holder stored as the view tag. It
 * then refills every field on each call. Taps on the right area report the row position to
 * IOnItemRightClickListener.
 */
package net.kk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.dao.DocumentEntity;
import net.kk.yalta.utils.DateUtil;
import net.kk.yalta.utils.ImageUtil;
import net.kk.yalta.utils.Util;

public class SwipeToDeleteDocumentListAdapter extends BaseAdapter
{
	private List<DocumentEntity> list;
	private Context context;
	private boolean isShowText = false;
	private int mRightWidth = 0;
	private IOnItemRightClickListener mListener = null;

	public interface IOnItemRightClickListener
	{
		public void onRightClick(View v, int position);
	};

	/**
	 * Used for rows with a tappable right area; rightWidth is the pixel width applied to that area
	 * in every row.
	 */
	public SwipeToDeleteDocumentListAdapter(Context context, List<DocumentEntity> list, int rightWidth, IOnItemRightClickListener listener)
	{
		this.list = list;
		this.context = context;
		mRightWidth = rightWidth;
		mListener = listener;
	}
	
	/**
	 * With this constructor mRightWidth stays 0 and the listener stays null, so each right area
	 * gets zero width and its clicks do nothing.
	 */
	public SwipeToDeleteDocumentListAdapter(Context context, List<DocumentEntity> list, boolean isShowText)
	{
		this.list = list;
		this.context = context;
		this.isShowText  = isShowText;
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		MedicalcaseItemView itemView;
		
		if (convertView == null)
		{
			itemView = new MedicalcaseItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.document_list_item, null);
			itemView.tvDocumentTitle = (TextView) convertView.findViewById(R.id.tvDocumentTitle);
			itemView.tvDocumentText = (TextView) convertView.findViewById(R.id.tvDocumentText);
			itemView.ivDocument = (ImageView) convertView.findViewById(R.id.ivDocument);
			itemView.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			
			itemView.item_left = convertView.findViewById(R.id.item_left);

			itemView.item_right = convertView.findViewById(R.id.item_right);
			itemView.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);
			
			convertView.setTag(itemView);
		}
		else
		{
			itemView = (MedicalcaseItemView) convertView.getTag();
		}
		
		itemView.tvDocumentTitle.setText(list.get(position).getTitle());

		// Each branch sets both visibilities because a recycled row may have shown another type
		// before. Type 2 loads a thumbnail from a URL built from the summary, type 3 shows a fixed
		// label, and any other type shows the summary text.
		if(list.get(position).getType().intValue() == 2)
		{
			itemView.tvDocumentText.setVisibility(View.GONE);
			itemView.ivDocument.setVisibility(View.VISIBLE);
			
			ImageLoader.getInstance().displayImage(
					ImageUtil.getSmallImageURL(list.get(position).getSummary()),
					itemView.ivDocument);
		}
		else if(list.get(position).getType().intValue() == 3)
		{
			itemView.tvDocumentText.setVisibility(View.VISIBLE);
			itemView.tvDocumentText.setText("[语音消息]");
			itemView.ivDocument.setVisibility(View.GONE);
		}
		else
		{
			itemView.tvDocumentText.setVisibility(View.VISIBLE);
			itemView.tvDocumentText.setText(list.get(position).getSummary());
			itemView.ivDocument.setVisibility(View.GONE);
		}
			
		// A purely numeric date is read as seconds and multiplied by 1000 into milliseconds, so
		// 86400 becomes 86400000 before it is formatted as MM-dd. Any other value is shown
		// unchanged.
		if(Util.isNumeric(list.get(position).getDate()))
			itemView.tvDate.setText(DateUtil.toTime(Long.parseLong(list.get(position).getDate())*1000, "MM-dd"));
		else
		   itemView.tvDate.setText(list.get(position).getDate());

		// 行右侧滑出的删除区域: 宽度为列表给出的宽度, 点击交给监听者
		LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) itemView.item_right.getLayoutParams();
		// The cast only works while item_right's parent in the layout is a LinearLayout.
		rightParams.width = mRightWidth;
		itemView.item_right.setLayoutParams(rightParams);
		// A new listener is set on every bind so the captured position matches the row now shown,
		// not the one the recycled view first held.
		itemView.item_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					mListener.onRightClick(v, position);
				}
			}
		});

		return convertView;
	}
	
	private class MedicalcaseItemView
    {
		TextView tvDocumentTitle;
		TextView tvDocumentText;
		TextView tvDate;
		ImageView ivDocument;
		
		View item_left;
		View item_right;
		TextView item_right_txt;
    }
}
