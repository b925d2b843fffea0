/*
 * Feeds a list of MedicalcaseEntity entries to an Android list view, picking one of six row
 * layouts by how many resources an entry carries. getView asks getItemViewType for the row's type,
 * then hands off to a builder for that type. On first use the builder inflates the layout, caches
 * its child views in a holder set as the row's tag, and on reuse reads the holder back. Each
 * builder writes the entry's title and a date text chosen by how recent the date is. Image rows
 * then load each resource's small image URL through the shared ImageLoader into the matching slot.
 */
package net.kk.ui.adapter;

import android.content.Context;
import android.util.Log;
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
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.dao.ResourceEntity;
import net.kk.yalta.utils.DateUtil;
import net.kk.yalta.utils.ImageUtil;

public class MedicalcaseListAdapter extends BaseAdapter {
	/**
	 * Backing data, stored as given and read directly by every callback. It must be non-null, and
	 * every entry must be non-null by the time a builder reads it.
	 */
	private List<MedicalcaseEntity> list;
	private Context context;

	/**
	 * The six constants double as view type ids. The list view needs them to lie between 0 and
	 * getViewTypeCount() - 1, which holds for 0 to 5 with a count of 6.
	 */
	public static final int TYPE_NORMAL = 0;// 普通类型
	public static final int TYPE_MEDICALCASE1 = 1;// 多视图
	public static final int TYPE_MEDICALCASE2 = 2;// 多视图
	public static final int TYPE_MEDICALCASE3 = 3;// 多视图
	public static final int TYPE_MEDICALCASE4 = 4;// 多视图
	public static final int TYPE_MEDICALCASE5 = 5;// 多视图

	private int stutus;

	public int getStutus() {
		return stutus;
	}

	public void setStutus(int stutus) {
		this.stutus = stutus;
	}

	public MedicalcaseListAdapter(Context context,
			List<MedicalcaseEntity> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// One row per entry, with no header or footer rows added.
		return list.size();
	}

	@Override
	public MedicalcaseEntity getItem(int position) {
		// Logs every lookup at info level under the tag LGC before returning the entry.
		Log.i("LGC", " MedicalcaseEntity getItem(int position) position="
				+ position);
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id shifts when entries before it are
		// inserted or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Sizes 1 to 5 give the type with that number. Zero, six or more, a null entity or a null
		// resource list give type 0. For example, 4 resources use case_list_item4, and 7 use the
		// plain row with no images.
		int type = TYPE_NORMAL;
		MedicalcaseEntity me = list.get(position);
		if (me != null && me.getResourceList() != null) {
			List<ResourceEntity> res_list = me.getResourceList();
			// The order of the cases has no effect, since each size maps to the constant with the
			// same number.
			switch (res_list.size()) {
			case 1:
				type = TYPE_MEDICALCASE1;
				break;
			case 2:
				type = TYPE_MEDICALCASE2;
				break;
			case 4:
				type = TYPE_MEDICALCASE4;
				break;
			case 3:
				type = TYPE_MEDICALCASE3;
				break;
			case 5:
				type = TYPE_MEDICALCASE5;
				break;
			default:
				type = TYPE_NORMAL;
				break;
			}
		} else {
			type = TYPE_NORMAL;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every constant above, TYPE_NORMAL through TYPE_MEDICALCASE5. A new type needs
		// this count raised so its id stays inside the range the recycler accepts.
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// The type is recomputed from the entry on each call, so the builder chosen here matches
		// the type the recycler used when it picked convertView.
		switch (getItemViewType(position)) {
		case TYPE_MEDICALCASE1:
			view = getMedicalcaseView1(position, convertView, parent);
			break;
		case TYPE_MEDICALCASE2:
			view = getMedicalcaseView2(position, convertView, parent);
			break;
		case TYPE_MEDICALCASE3:
			view = getMedicalcaseView3(position, convertView, parent);
			break;
		case TYPE_MEDICALCASE4:
			view = getMedicalcaseView4(position, convertView, parent);
			break;
		case TYPE_MEDICALCASE5:
			view = getMedicalcaseView5(position, convertView, parent);
			break;
		default:
			view = getNormalView(position, convertView, parent);
			break;
		}
		return view;
	}

	private View getNormalView(int position, View convertView, ViewGroup parent) {
		NormalItemView itemView = null;
		// A null convertView means no recycled row of this type is available, so the layout is
		// inflated and its children looked up once.
		if (convertView == null) {
			itemView = new NormalItemView();
			// Inflating with a null parent means the layout root's own layout_ attributes are not
			// applied against a parent.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.case_list_item_normal, null);

			itemView.tvCaseTitle = (TextView) convertView
					.findViewById(R.id.case_list_item_title);
			itemView.tvCaseTime = (TextView) convertView
					.findViewById(R.id.case_list_item_time);
			// The holder rides on the row, so later reuse skips the findViewById lookups.
			convertView.setTag(itemView);
		} else {
			// The list view only recycles a row back into the same view type, so this tag was set
			// by the branch above as a NormalItemView.
			itemView = (NormalItemView) convertView.getTag();
		}
		MedicalcaseEntity medicalcaseEntity = list.get(position);
		// The date is a string of seconds, and multiplying by 1000 gives milliseconds ("60"
		// becomes 60000). A null or empty date clears the time, and a non-numeric date makes
		// parseLong throw. The checks run narrowest first: the "yyyyMMdd" check shows the clock time,
		// "yyyy" shows month-day, and anything older shows only the year.
		if (medicalcaseEntity.getDate() == null
				|| "".equals(medicalcaseEntity.getDate())) {
			itemView.tvCaseTime.setText("");
		} else if (DateUtil.isThis(Long.parseLong(medicalcaseEntity.getDate()) * 1000,
				"yyyyMMdd")) {// 当天的
			itemView.tvCaseTime.setText(DateUtil.toTime(
					Long.parseLong(medicalcaseEntity.getDate()) * 1000,
					"HH:mm"));
		} else if (DateUtil.isThis(
				Long.parseLong(list.get(position).getDate()) * 1000, "yyyy")) {// 当年
			itemView.tvCaseTime.setText(DateUtil.toTime(
					Long.parseLong(medicalcaseEntity.getDate()) * 1000, "MM-dd"));
		} else {
			itemView.tvCaseTime
					.setText(DateUtil.toTime(
							Long.parseLong(medicalcaseEntity.getDate()) * 1000,
							"yyyy"));
		}

		// The title shown is the entity's text.
		itemView.tvCaseTitle.setText(medicalcaseEntity.getText());
		return convertView;

	}

	/**
	 * Builds a row for an entry with exactly five resources, using case_list_item5 and five image
	 * slots.
	 */
	private View getMedicalcaseView5(int position, View convertView,
			ViewGroup parent) {
		MedicalcaseItemView5 itemView = null;
		if (convertView == null) {
			itemView = new MedicalcaseItemView5();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.case_list_item5, null);
			itemView.tvCaseTitle = (TextView) convertView
					.findViewById(R.id.case_list_item_title);
			itemView.tvCaseTime = (TextView) convertView
					.findViewById(R.id.case_list_item_time);
			itemView.layout = (LinearLayout) convertView
					.findViewById(R.id.case_list_item_layout);
			itemView.ivs = new ImageView[5];
			itemView.iv1 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv1);
			itemView.iv2 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv2);
			itemView.iv3 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv3);
			itemView.iv4 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv4);
			itemView.iv5 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv5);

			// Orders the slots iv1 to iv5 so resource i loads into ivs[i]. This array replaces the
			// empty five-element one created a few lines above.
			itemView.ivs = new ImageView[] { itemView.iv1, itemView.iv2,
					itemView.iv3, itemView.iv4, itemView.iv5 };
			convertView.setTag(itemView);
		} else {
			// Reached only for a recycled type-5 row, so the tag is a MedicalcaseItemView5.
			itemView = (MedicalcaseItemView5) convertView.getTag();
		}
		// add Data
		MedicalcaseEntity medicalcaseEntity = list.get(position);
		itemView.tvCaseTitle.setText(list.get(position).getText());

		// Same date chain as the plain row, with the same seconds-to-milliseconds conversion and
		// the same three formats.
		if (medicalcaseEntity.getDate() == null
				|| "".equals(medicalcaseEntity.getDate())) {
			itemView.tvCaseTime.setText("");
		} else if (DateUtil.isThis(Long.parseLong(medicalcaseEntity.getDate()) * 1000,
				"yyyyMMdd")) {// 当天的
			itemView.tvCaseTime.setText(DateUtil.toTime(
					Long.parseLong(medicalcaseEntity.getDate()) * 1000,
					"HH:mm"));
		} else if (DateUtil.isThis(
				Long.parseLong(list.get(position).getDate()) * 1000, "yyyy")) {// 当年
			itemView.tvCaseTime.setText(DateUtil.toTime(
					Long.parseLong(medicalcaseEntity.getDate()) * 1000, "MM-dd"));
		} else {
			itemView.tvCaseTime
					.setText(DateUtil.toTime(
							Long.parseLong(medicalcaseEntity.getDate()) * 1000,
							"yyyy"));
		}

		List<ResourceEntity> resources = list.get(position).getResourceList();
		if (resources != null && resources.size() > 0) {
			// Type 5 is picked only for exactly five resources, so i runs from 0 to 4 and stays
			// inside ivs. For example, the third resource (i = 2) goes into iv3. displayImage runs
			// asynchronously, and the slot is made visible right away.
			for (int i = 0; i < resources.size(); i++) {
				ImageLoader.getInstance().displayImage(
						ImageUtil.getSmallImageURL(resources.get(i)
								.getRemoteUrl()), itemView.ivs[i]);
				itemView.ivs[i].setVisibility(View.VISIBLE);
			}
		} else {
			// When there are no resources, the whole image strip is hidden.
			itemView.layout.setVisibility(View.GONE);
		}
		itemView.tvCaseTitle.setText(medicalcaseEntity.getText());
		return convertView;
	}

	/**
	 * Builds a row for an entry with exactly four resources, using case_list_item4 and four slots.
	 * Otherwise it matches the five-image builder.
	 */
	private View getMedicalcaseView4(int position, View convertView,
			ViewGroup parent) {
		MedicalcaseItemView4 itemView = null;

		if (convertView == null) {
			itemView = new MedicalcaseItemView4();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.case_list_item4, null);
			itemView.tvCaseTitle = (TextView) convertView
					.findViewById(R.id.case_list_item_title);
			itemView.tvCaseTime = (TextView) convertView
					.findViewById(R.id.case_list_item_time);
			itemView.layout = (LinearLayout) convertView
					.findViewById(R.id.case_list_item_layout);
			itemView.ivs = new ImageView[4];
			itemView.iv1 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv1);
			itemView.iv2 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv2);
			itemView.iv3 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv3);
			itemView.iv4 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv4);

			// Four slots in order, so resource i lands in ivs[i].
			itemView.ivs = new ImageView[] { itemView.iv1, itemView.iv2,
					itemView.iv3, itemView.iv4 };
			convertView.setTag(itemView);
		} else {
			// The recycler returns only type-4 rows here, so the tag is a MedicalcaseItemView4.
			itemView = (MedicalcaseItemView4) convertView.getTag();
		}
		// add Data
		MedicalcaseEntity medicalcaseEntity = list.get(position);
		itemView.tvCaseTitle.setText(list.get(position).getText());

		// Same three-way date formatting: clock time for today, month-day for this year, and the
		// year otherwise.
		if (medicalcaseEntity.getDate() == null
				|| "".equals(medicalcaseEntity.getDate())) {
			itemView.tvCaseTime.setText("");
		} else if (DateUtil.isThis(Long.parseLong(medicalcaseEntity.getDate()) * 1000,
				"yyyyMMdd")) {// 当天的
			itemView.tvCaseTime.setText(DateUtil.toTime(
					Long.parseLong(medicalcaseEntity.getDate()) * 1000,
					"HH:mm"));
		} else if (DateUtil.isThis(
				Long.parseLong(list.get(position).getDate()) * 1000, "yyyy")) {// 当年
			itemView.tvCaseTime.setText(DateUtil.toTime(
					Long.parseLong(medicalcaseEntity.getDate()) * 1000, "MM-dd"));
		} else {
			itemView.tvCaseTime
					.setText(DateUtil.toTime(
							Long.parseLong(medicalcaseEntity.getDate()) * 1000,
							"yyyy"));
		}

		List<ResourceEntity> resources = list.get(position).getResourceList();
		if (resources != null && resources.size() > 0) {
			// Exactly four resources reach this builder, so i runs from 0 to 3 across iv1 to iv4.
			for (int i = 0; i < resources.size(); i++) {
				ImageLoader.getInstance().displayImage(
						ImageUtil.getSmallImageURL(resources.get(i)
								.getRemoteUrl()), itemView.ivs[i]);
				itemView.ivs[i].setVisibility(View.VISIBLE);
			}
		} else {
			itemView.layout.setVisibility(View.GONE);
		}
		itemView.tvCaseTitle.setText(medicalcaseEntity.getText());
		return convertView;
	}

	/**
	 * Builds a row for an entry with exactly three resources, using case_list_item3 and three
	 * slots.
	 */
	private View getMedicalcaseView3(int position, View convertView,
			ViewGroup parent) {

		MedicalcaseItemView3 itemView = null;
		if (convertView == null) {
			itemView = new MedicalcaseItemView3();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.case_list_item3, null);
			itemView.tvCaseTitle = (TextView) convertView
					.findViewById(R.id.case_list_item_title);
			itemView.tvCaseTime = (TextView) convertView
					.findViewById(R.id.case_list_item_time);
			itemView.layout = (LinearLayout) convertView
					.findViewById(R.id.case_list_item_layout);
			itemView.ivs = new ImageView[3];
			itemView.iv1 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv1);
			itemView.iv2 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv2);
			itemView.iv3 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv3);
			// Three slots in order, matching the three resources this type guarantees.
			itemView.ivs = new ImageView[] { itemView.iv1, itemView.iv2,
					itemView.iv3 };
			convertView.setTag(itemView);
		} else {
			itemView = (MedicalcaseItemView3) convertView.getTag();
		}
		// add Data
		MedicalcaseEntity medicalcaseEntity = list.get(position);
		itemView.tvCaseTitle.setText(list.get(position).getText());

		if (medicalcaseEntity.getDate() == null
				|| "".equals(medicalcaseEntity.getDate())) {
			itemView.tvCaseTime.setText("");
		} else if (DateUtil.isThis(Long.parseLong(medicalcaseEntity.getDate()) * 1000,
				"yyyyMMdd")) {// 当天的
			itemView.tvCaseTime.setText(DateUtil.toTime(
					Long.parseLong(medicalcaseEntity.getDate()) * 1000,
					"HH:mm"));
		} else if (DateUtil.isThis(
				Long.parseLong(list.get(position).getDate()) * 1000, "yyyy")) {// 当年
			itemView.tvCaseTime.setText(DateUtil.toTime(
					Long.parseLong(medicalcaseEntity.getDate()) * 1000, "MM-dd"));
		} else {
			itemView.tvCaseTime
					.setText(DateUtil.toTime(
							Long.parseLong(medicalcaseEntity.getDate()) * 1000,
							"yyyy"));
		}
		List<ResourceEntity> resources = list.get(position).getResourceList();
		if (resources != null && resources.size() > 0) {
			// i runs from 0 to 2, so the first resource shows in iv1 and the last in iv3.
			for (int i = 0; i < resources.size(); i++) {
				ImageLoader.getInstance().displayImage(
						ImageUtil.getSmallImageURL(resources.get(i)
								.getRemoteUrl()), itemView.ivs[i]);
				itemView.ivs[i].setVisibility(View.VISIBLE);
			}
		} else {
			itemView.layout.setVisibility(View.GONE);
		}
		itemView.tvCaseTitle.setText(medicalcaseEntity.getText());
		return convertView;

	}

	/**
	 * Builds a row for an entry with exactly two resources, using case_list_item2. The date test
	 * here is written positive-first, and the rows it produces are the same as in the wider
	 * builders.
	 */
	private View getMedicalcaseView2(int position, View convertView,
			ViewGroup parent) {

		MedicalcaseItemView2 itemView = null;
		if (convertView == null) {
			itemView = new MedicalcaseItemView2();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.case_list_item2, null);
			itemView.tvCaseTitle = (TextView) convertView
					.findViewById(R.id.case_list_item_title);
			itemView.tvCaseTime = (TextView) convertView
					.findViewById(R.id.case_list_item_time);
			itemView.layout = (LinearLayout) convertView
					.findViewById(R.id.case_list_item_layout);
			itemView.ivs = new ImageView[2];
			itemView.iv1 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv1);
			itemView.iv2 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv2);
			// Two slots in order, so resource 0 fills iv1 and resource 1 fills iv2.
			itemView.ivs = new ImageView[] { itemView.iv1, itemView.iv2 };
			convertView.setTag(itemView);
		} else {
			itemView = (MedicalcaseItemView2) convertView.getTag();
		}

		// add Data
		MedicalcaseEntity medicalcaseEntity = list.get(position);
		itemView.tvCaseTitle.setText(list.get(position).getText());
		// A null or empty date clears the time instead, so parseLong only sees a non-empty
		// string here.
		if (medicalcaseEntity.getDate() != null
				&& !"".equals(medicalcaseEntity.getDate())) {
			if (DateUtil.isThis(
					Long.parseLong(medicalcaseEntity.getDate()) * 1000, "yyyyMMdd")) {// 当天的
				itemView.tvCaseTime
						.setText(DateUtil.toTime(
								Long.parseLong(medicalcaseEntity.getDate()) * 1000,
								"HH:mm"));
			} else if (DateUtil.isThis(
					Long.parseLong(list.get(position).getDate()) * 1000, "yyyy")) {// 当年
				itemView.tvCaseTime.setText(DateUtil.toTime(
						Long.parseLong(medicalcaseEntity.getDate()) * 1000,
						"MM-dd"));
			} else {
				itemView.tvCaseTime.setText(DateUtil.toTime(
						Long.parseLong(medicalcaseEntity.getDate()) * 1000,
						"yyyy"));
			}
		} else {
			itemView.tvCaseTime.setText("");
		}
		List<ResourceEntity> resources = list.get(position).getResourceList();
		if (resources != null && resources.size() > 0) {
			// Two resources give two passes, and each loads a small image and shows its slot.
			for (int i = 0; i < resources.size(); i++) {
				ImageLoader.getInstance().displayImage(
						ImageUtil.getSmallImageURL(resources.get(i)
								.getRemoteUrl()), itemView.ivs[i]);
				itemView.ivs[i].setVisibility(View.VISIBLE);
			}
		} else {
			itemView.layout.setVisibility(View.GONE);
		}
		itemView.tvCaseTitle.setText(medicalcaseEntity.getText());
		return convertView;
	}

	/**
	 * Builds a row for an entry with exactly one resource, using case_list_item1. It keeps only
	 * iv1 and no ivs array, since one slot needs no indexing.
	 */
	private View getMedicalcaseView1(int position, View convertView,
			ViewGroup parent) {

		MedicalcaseItemView1 itemView = null;
		if (convertView == null) {
			itemView = new MedicalcaseItemView1();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.case_list_item1, null);
			itemView.tvCaseTitle = (TextView) convertView
					.findViewById(R.id.case_list_item_title);
			itemView.tvCaseTime = (TextView) convertView
					.findViewById(R.id.case_list_item_time);
			itemView.layout = (LinearLayout) convertView
					.findViewById(R.id.case_list_item_layout);
			itemView.iv1 = (ImageView) convertView
					.findViewById(R.id.case_list_item_layout_iv1);
			convertView.setTag(itemView);
		} else {
			itemView = (MedicalcaseItemView1) convertView.getTag();
		}
		// add Data
		MedicalcaseEntity medicalcaseEntity = list.get(position);
		itemView.tvCaseTitle.setText(list.get(position).getText());

		// Same guard as type 2: with no date, the time text is cleared.
		if (medicalcaseEntity.getDate() != null
				&& !"".equals(medicalcaseEntity.getDate())) {
			if (DateUtil.isThis(
					Long.parseLong(medicalcaseEntity.getDate()) * 1000, "yyyyMMdd")) {// 当天的
				itemView.tvCaseTime
						.setText(DateUtil
								.toTime(Long.parseLong(medicalcaseEntity.getDate()) * 1000,
										"HH:mm"));
			} else if (DateUtil.isThis(
					Long.parseLong(list.get(position).getDate()) * 1000, "yyyy")) {// 当年
				itemView.tvCaseTime
						.setText(DateUtil
								.toTime(Long.parseLong(medicalcaseEntity.getDate()) * 1000,
										"MM-dd"));
			} else {
				itemView.tvCaseTime.setText(DateUtil.toTime(
						Long.parseLong(medicalcaseEntity.getDate()) * 1000,
						"yyyy"));
			}
		} else {
			itemView.tvCaseTime.setText("");
		}
		// Type 1 means exactly one resource, so element 0 always exists.
		List<ResourceEntity> resources = list.get(position).getResourceList();
		// Logs the computed small-image URL under the tag LGC before loading it.
		Log.i("LGC",
				"ImageUtil.getSmallImageURL(resources.get(0).getRemoteUrl())="
						+ ImageUtil.getSmallImageURL(resources.get(0)
								.getRemoteUrl()));
		// Loads the first resource's small image into iv1 and then makes it visible.
		ImageLoader.getInstance().displayImage(
				ImageUtil.getSmallImageURL(resources.get(0).getRemoteUrl()),
				itemView.iv1);
		itemView.iv1.setVisibility(View.VISIBLE);
		itemView.tvCaseTitle.setText(medicalcaseEntity.getText());
		return convertView;

	}

	/**
	 * Holder for the plain row: just the title and time views, with no images.
	 */
	private class NormalItemView {
		TextView tvCaseTitle, tvCaseTime;
	}

	/**
	 * Holder for the one-image row. iv1 is reached directly, without an array.
	 */
	private class MedicalcaseItemView1 {
		TextView tvCaseTitle, tvCaseTime;
		LinearLayout layout;
		ImageView iv1;
	}

	/**
	 * ivs holds the same views as iv1 to iv5, in order, so the builder can load by index.
	 */
	private class MedicalcaseItemView5 {
		TextView tvCaseTitle, tvCaseTime;
		LinearLayout layout;
		ImageView[] ivs;
		ImageView iv1, iv2, iv3, iv4, iv5;

	}

	/**
	 * Four-slot holder; ivs mirrors iv1 to iv4 in order.
	 */
	private class MedicalcaseItemView4 {
		TextView tvCaseTitle, tvCaseTime;
		LinearLayout layout;
		ImageView[] ivs;
		ImageView iv1, iv2, iv3, iv4;

	}

	/**
	 * Two-slot holder; ivs mirrors iv1 and iv2.
	 */
	private class MedicalcaseItemView2 {
		TextView tvCaseTitle, tvCaseTime;
		LinearLayout layout;
		ImageView[] ivs;
		ImageView iv1, iv2;

	}

	/**
	 * Three-slot holder; ivs mirrors iv1 to iv3 in order.
	 */
	private class MedicalcaseItemView3 {
		TextView tvCaseTitle, tvCaseTime;
		LinearLayout layout;
		ImageView[] ivs;
		ImageView iv1, iv2, iv3;

	}

}
