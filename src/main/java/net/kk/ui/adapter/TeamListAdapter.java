/*
 * Binds TeamEntity records to recycled ranking rows that show the name, department, rank badge,
 * member count, solved and favorite counts, and an avatar image. getView inflates a row once and
 * keeps its child views in a TeamItemView holder stored as the view tag. It overwrites every field
 * on each call, so recycled rows never keep stale data.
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
import net.kk.yalta.dao.TeamEntity;

public class TeamListAdapter extends BaseAdapter
{
	private List<TeamEntity> list;
	private Context context;
	
	public TeamListAdapter(Context context, List<TeamEntity> list)
	{
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TeamItemView itemView;
		
		if (convertView == null)
		{
			itemView = new TeamItemView();
			convertView = LayoutInflater.from(context).inflate(R.layout.rank_team_list_item, null);
			itemView.tvTeamName = (TextView) convertView.findViewById(R.id.tvTeamName);
			itemView.tvDepartmentname = (TextView) convertView.findViewById(R.id.tvTeamDeparment);
			itemView.tvTeamMemeberCount = (TextView) convertView.findViewById(R.id.tvTeamMember);
			itemView.tvSolvedcountAndFavirtecount = (TextView) convertView.findViewById(R.id.tvTeamStat);
			itemView.imgAvatar = (ImageView) convertView.findViewById(R.id.ivTeamHead);
			itemView.tvRunkNum = (TextView)convertView.findViewById(R.id.tvBadge);
			
			convertView.setTag(itemView);
		}
		else
		{
			itemView = (TeamItemView) convertView.getTag();
		}
		
		itemView.tvTeamName.setText(list.get(position).getName());
		itemView.tvDepartmentname.setText("科室:" + list.get(position).getDepartmentName());
		// Concatenating with an empty string means setText always receives text, so the rank is
		// never passed to the overload that takes a resource id.
		itemView.tvRunkNum.setText("" + list.get(position).getRank());
		itemView.tvTeamMemeberCount.setText(list.get(position).getMemberNum() + "人");
		itemView.tvSolvedcountAndFavirtecount.setText("解答：" + list.get(position).getSolvedCount() +
				"  帮助:" + list.get(position).getFavoriteCount());
		
		// The avatar is requested again on every bind, which lets the loader replace whatever
		// image the recycled view held.
		ImageLoader.getInstance().displayImage(list.get(position).getImg(), itemView.imgAvatar);
		
		return convertView;
	}
	
	/**
	 * This holder is cached in each row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class TeamItemView
	{
		TextView tvTeamName;
		TextView tvDepartmentname;
		TextView tvTeamMemeberCount;
		TextView tvSolvedcountAndFavirtecount;
		ImageView imgAvatar;
		TextView tvRunkNum;
	}
}
