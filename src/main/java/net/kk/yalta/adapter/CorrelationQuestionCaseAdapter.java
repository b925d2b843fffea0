/*
 * Lists related question cases, each with an image loaded by the shared ImageLoader, a name and a
 * description. setData replaces the list and refreshes the view at once. Row ids are the
 * questions' own ids, not positions.
 */
package net.kk.yalta.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.SolutionDetail;
import net.kk.yalta.utils.DisplayOptions;

/**
 * 关联问题案例: the doctor and the question of each related case.
 */
public class CorrelationQuestionCaseAdapter extends BaseAdapter {
	private ArrayList<SolutionDetail.Data.CaseData.Question> mData = new ArrayList<SolutionDetail.Data.CaseData.Question>();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public void setData(ArrayList<SolutionDetail.Data.CaseData.Question> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SolutionDetail.Data.CaseData.Question getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false gives the row the parent's layout params without
			// attaching it; the ListView attaches the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_correlation_question_case,
					parent, false);
		}
		SolutionDetail.Data.CaseData.Question question = mData.get(position);
		// The image is set on every bind, so a recycled row is pointed at this question's image
		// URL, using the shared display options.
		imageLoader.displayImage(question.imageurl, (ImageView) convertView.findViewById(R.id.iv_icon),
				DisplayOptions.getOption());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(question.name);
		((TextView) convertView.findViewById(R.id.tv_question)).setText(question.description);
		return convertView;
	}
}
