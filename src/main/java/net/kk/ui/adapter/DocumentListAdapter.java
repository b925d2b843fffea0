/*
 * Shows DocumentEntity items, one document_list_item row each, with a title, a body and a short
 * date. The body is a thumbnail, a fixed voice label or the summary text, depending on the item's
 * type. Items are read straight from the list passed to the constructor, by position. The caller
 * and this adapter therefore share one list, and changes appear when rows are bound again.
 */
package net.kk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.dao.DocumentEntity;
import net.kk.yalta.utils.DateUtil;
import net.kk.yalta.utils.ImageUtil;
import net.kk.yalta.utils.Util;

public class DocumentListAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private List<DocumentEntity> list;// 信息集合
	private boolean isShowText = false;//显示文字
	
	public DocumentListAdapter(Context context, List<DocumentEntity> list){
		this.list = list;
		this.context = context;
	}

	public DocumentListAdapter(Context context, List<DocumentEntity> list,boolean isShowText){
		this.list = list;
		this.context = context;
		this.isShowText = isShowText;
	}
	
	@Override
	public int getCount() {
		return list.size();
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
		// The holder kept in the view tag lets a recycled row skip inflating and looking up its
		// four child views.
		MedicalcaseItemView itemView;
		if (convertView == null) {
			itemView = new MedicalcaseItemView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.document_list_item, null);
			itemView.tvDocumentTitle = (TextView) convertView.findViewById(R.id.tvDocumentTitle);
			itemView.tvDocumentText = (TextView) convertView.findViewById(R.id.tvDocumentText);
			itemView.ivDocument = (ImageView) convertView.findViewById(R.id.ivDocument);
			itemView.tvDate = (TextView) convertView.findViewById(R.id.tvDate);

			convertView.setTag(itemView);
		} else {
			itemView = (MedicalcaseItemView) convertView.getTag();
		}

		itemView.tvDocumentTitle.setText(list.get(position).getTitle());
		// type 2: picture, type 3: voice, otherwise text
		if (list.get(position).getType().intValue() == 2) {
			// Each branch sets the visibility of both the text and the image, because a recycled
			// row may still carry the other layout from its previous item.
			itemView.tvDocumentText.setVisibility(View.GONE);
			itemView.ivDocument.setVisibility(View.VISIBLE);
			// For pictures the summary is treated as the image reference and passed through
			// ImageUtil.getSmallImageURL before loading.
			ImageLoader.getInstance().displayImage(ImageUtil.getSmallImageURL(list.get(position).getSummary()),itemView.ivDocument);
		}else if(list.get(position).getType().intValue() == 3){
			itemView.tvDocumentText.setVisibility(View.VISIBLE);
			itemView.tvDocumentText.setText("[语音消息]");
			itemView.ivDocument.setVisibility(View.GONE);
		} else {
			itemView.tvDocumentText.setVisibility(View.VISIBLE);
			itemView.tvDocumentText.setText(list.get(position).getSummary());
			itemView.ivDocument.setVisibility(View.GONE);
		}
		
		// A date that Util.isNumeric accepts is read as seconds and multiplied by 1000 for the
		// milliseconds DateUtil.toTime takes; for example, 1500 becomes 1500000 before being
		// formatted as MM-dd. Any other string is shown unchanged.
		if(Util.isNumeric(list.get(position).getDate())){
			itemView.tvDate.setText(DateUtil.toTime(Long.parseLong(list.get(position).getDate())*1000,"MM-dd"));
		}else{
			itemView.tvDate.setText(list.get(position).getDate());
		}
		
		
		return convertView;
	}

	
	
	/**
	 * Holds the child views of one row; an instance is stored as the row view's tag.
	 */
	private class MedicalcaseItemView {
		TextView tvDocumentTitle;
		TextView tvDocumentText;
		ImageView ivDocument;
		TextView tvDate;
	}
}
