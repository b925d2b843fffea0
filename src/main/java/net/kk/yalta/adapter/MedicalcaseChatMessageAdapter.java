/*
 * Renders one list that mixes chat messages, case reports and dates, choosing a row layout from
 * each item's exact runtime class. getView asks getItemViewType for the type, then hands the row
 * to one of three configure methods, and messages go to configureChatMessageView. Each recycled
 * row keeps its child views in a holder stored as the row's tag. The case entity given to
 * setMedicalcaseEntity feeds both the waiting-time text of date rows and the partner line of
 * report rows, so it should be set before the list is shown; while it is null, date rows keep
 * whatever text they already had.
 */
package net.kk.yalta.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.dao.ReportEntity;
import net.kk.yalta.utils.DateUtil;

public class MedicalcaseChatMessageAdapter extends ChatMessageAdapter
{

	/**
	 * Codes returned by getItemViewType and compared in getView; Android requires each code to lie
	 * between 0 and getViewTypeCount() - 1.
	 */
	public static int MEDICALCASE_VIEW_TYPE_CHAT_MESSAGE	=0;
	public static int MEDICALCASE_VIEW_TYPE_REPORT			=1;
	public static int MEDICALCASE_VIEW_TYPE_TIMEVIEW		=2;

	/**
	 * The case whose send date drives the waiting-time text and whose partner description fills
	 * every report row; may be null.
	 */
	private MedicalcaseEntity medicalcaseEntity;
	/**
	 * This list and appendlMessagelist are only stored and returned by their accessors in this
	 * class.
	 */
	private List<MessageEntity> normalMessagelist;// 正常的消息
	private List<MessageEntity> appendlMessagelist;// 追加的消息
	private List<Object> dataSource;// 混合数据源，包含了MessageEntity，ReportEntity，Date

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to that list
	 * appear after the adapter is notified of the change.
	 */
	public MedicalcaseChatMessageAdapter(Activity context, List<Object> dataSource)
	{
		super();
		this.setContext(context);
		this.dataSource = dataSource;
	}

	@Override
	public int getCount()
	{
		return dataSource.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever items are inserted or removed
		// above a row.
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Sets how many recycled-view pools the ListView keeps; it must exceed the largest code
		// that getItemViewType returns, which is 2.
		return 4;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Matches exact classes with getClass().equals, so a subclass of MessageEntity does not
		// count as a message; any class that matches none of the three, subclasses included, is
		// treated as a report. A null entry throws NullPointerException here.
		Object object = getItem(position);
		if(object.getClass().equals(MessageEntity.class))
		{
			return MEDICALCASE_VIEW_TYPE_CHAT_MESSAGE;
		} else if(object.getClass().equals(ReportEntity.class))
		{
			return MEDICALCASE_VIEW_TYPE_REPORT;
		} else if(object.getClass().equals(Date.class))
		{
			return MEDICALCASE_VIEW_TYPE_TIMEVIEW;
		} else
		{
			return MEDICALCASE_VIEW_TYPE_REPORT;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Dispatching on the same type code the ListView used means each method gets a convertView
		// from its own type's pool, so the tag cast below matches.
		int viewType = getItemViewType(position);
		if(viewType == MEDICALCASE_VIEW_TYPE_REPORT)
		{
			return configureMeicalcaseReportView(position, convertView, parent);
		} else if(viewType == MEDICALCASE_VIEW_TYPE_TIMEVIEW)
		{
			return configureDateTextView(position, convertView, parent);
		} else
		{
			return configureChatMessageView(position, convertView, parent);
		}

	}

	private View configureDateTextView(int position, View convertView, ViewGroup parent)
	{
		CaseDateItemView holder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// TextView cached in a holder on the tag; otherwise the holder is read back from the tag.
		if(convertView == null)
		{
			holder = new CaseDateItemView();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.case_detail_date, null);
			holder.tvDateTextView = (TextView) convertView.findViewById(R.id.tv_case_detail_date);
			convertView.setTag(holder);
		} else
		{
			holder = (CaseDateItemView) convertView.getTag();
		}
		if(medicalcaseEntity != null)
		{
			// All three differences run from the case's send date to now. The text leads with the
			// largest nonzero unit: e.g. differDays 0, hours 3, minite 15 gives "该用户已经等待了3小时15分钟",
			// and with hours also 0 only the minutes are shown.
			long differDays = DateUtil.getDifferDays(medicalcaseEntity.getSendDate(), System.currentTimeMillis());
			long hours = DateUtil.getDifferHours(medicalcaseEntity.getSendDate(), System.currentTimeMillis());
			long minite = DateUtil.getDifferMinute(medicalcaseEntity.getSendDate(), System.currentTimeMillis());
			if(differDays != 0)
			{
				holder.tvDateTextView.setText("该用户已经等待了" + differDays + "天" + hours + "小时" + minite + "分钟");
			} else
			{
				if(hours != 0)
				{
					holder.tvDateTextView.setText("该用户已经等待了" + hours + "小时" + minite + "分钟");
				} else
				{
					holder.tvDateTextView.setText("该用户已经等待了" + minite + "分钟");
				}
			}
		}
		return convertView;
	}

	private View configureMeicalcaseReportView(int position, View convertView, ViewGroup parent)
	{

		CaseReportItemView holder;
		// Same holder pattern as date rows: the thirteen child views are looked up once per
		// inflated row and reused from the tag afterwards.
		if(convertView == null)
		{
			holder = new CaseReportItemView();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item1, null);
			holder = new CaseReportItemView();
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			holder.tv_medicalcaseId = (TextView) convertView.findViewById(R.id.tv_medicalcaseId);
			holder.tv_report_partner = (TextView) convertView.findViewById(R.id.tv_partner);
			holder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
			holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			holder.tv_team_name = (TextView) convertView.findViewById(R.id.tv_teamname);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.btn_operation = (Button) convertView.findViewById(R.id.orderSeeOperation);
			holder.btn_see_doctor = (Button) convertView.findViewById(R.id.orderSeeDoctor);
			holder.btn_other = (Button) convertView.findViewById(R.id.orderOther);
			holder.tv_orderoperation = (TextView) convertView.findViewById(R.id.tv_orderSeeOperation);
			holder.tv_orderseedoctor = (TextView) convertView.findViewById(R.id.tv_orderSeeDoctor);
			convertView.setTag(holder);
		} else
		{
			holder = (CaseReportItemView) convertView.getTag();
		}
		// getItemViewType routes ReportEntity items to this method.
		ReportEntity reportEntity = (ReportEntity) getItem(position);
		if(reportEntity != null)
		{
			holder.tv_age.setText("年龄:" + reportEntity.getAge());
			holder.tv_describe.setText(reportEntity.getDescription());
			holder.tv_medicalcaseId.setText(reportEntity.getMedicalcaseId());
			holder.tv_result.setText(reportEntity.getResult());
			holder.tv_sex.setText("性别:" + reportEntity.getSexType());
			holder.tv_time.setText(DateUtil.toStringWithFormat(reportEntity.getReportDate(), "yyyy-MM-dd"));
			holder.tv_team_name.setText(reportEntity.getTeamName());
			initReportPartner(holder, reportEntity);
		}
		// The advice type is tested by substring, so "1,2" shows both the see-doctor and the
		// operation controls. Each branch sets visibility in both directions so a recycled row
		// does not keep the previous row's buttons.
		if(reportEntity.getAdvicetype().contains("2"))
		{
			holder.btn_operation.setVisibility(View.VISIBLE);
			holder.tv_orderoperation.setVisibility(View.VISIBLE);
		} else
		{
			holder.tv_orderoperation.setVisibility(View.GONE);
			holder.btn_operation.setVisibility(View.GONE);
		}
		if(reportEntity.getAdvicetype().contains("1"))
		{
			holder.btn_see_doctor.setVisibility(View.VISIBLE);
			holder.tv_orderseedoctor.setVisibility(View.VISIBLE);
		} else
		{
			holder.btn_see_doctor.setVisibility(View.GONE);
			holder.tv_orderseedoctor.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void initReportPartner(CaseReportItemView holder, ReportEntity reportEntity)
	{
		// The text comes from the adapter's case entity, not from the report passed in, so every
		// report row shows the same partner description.
		holder.tv_report_partner.setText(BizLayer.getInstance().getMedicalcaseModule().descriptionOfConsultationPartner(medicalcaseEntity));

	}

	public MedicalcaseEntity getMedicalcaseEntity()
	{
		return medicalcaseEntity;
	}

	public void setMedicalcaseEntity(MedicalcaseEntity medicalcaseEntity)
	{
		this.medicalcaseEntity = medicalcaseEntity;
	}

	public List<MessageEntity> getNormalMessagelist()
	{
		return normalMessagelist;
	}

	public void setNormalMessagelist(List<MessageEntity> normalMessagelist)
	{
		this.normalMessagelist = normalMessagelist;
	}

	public List<MessageEntity> getAppendlMessagelist()
	{
		return appendlMessagelist;
	}

	public void setAppendlMessagelist(List<MessageEntity> appendlMessagelist)
	{
		this.appendlMessagelist = appendlMessagelist;
	}

	/**
	 * Holder for date rows, stored as the row's tag.
	 */
	private class CaseDateItemView {
		TextView	tvDateTextView;
	}

	public List<Object> getDataSource()
	{
		return dataSource;
	}

	public void setDataSource(List<Object> dataSource)
	{
		this.dataSource = dataSource;
	}

	/**
	 * Holder for report rows; it lets getView skip findViewById calls on recycled rows.
	 */
	private class CaseReportItemView {
		private TextView	tv_team_name;
		private TextView	tv_describe;
		private TextView	tv_time;
		private TextView	tv_result;
		private TextView	tv_age;
		private TextView	tv_sex;
		private TextView	tv_medicalcaseId;
		private Button		btn_operation;
		private Button		btn_see_doctor;
		private Button		btn_other;
		private TextView	tv_orderoperation;
		private TextView	tv_orderseedoctor;
		private TextView	tv_orderother;
		private TextView	tv_report_partner;

	}

}
