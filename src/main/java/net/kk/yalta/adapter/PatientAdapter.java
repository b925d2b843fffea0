/*
 * Shows a list of MyPatientData.Patient entries, one row per patient, with a head image, name,
 * sex, age and location. Callers append entries with addData and empty the list with clear, and
 * both notify the list view so it rebinds its rows. getView reuses rows through a ViewHolder kept
 * in the view tag and loads each head image through the shared ImageLoader.
 */
package net.kk.yalta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.MyPatientData;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.Utils;

public class PatientAdapter extends BaseAdapter {

	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The adapter owns this list: the constructor creates it empty, and addData copies the given
	 * entries into it instead of keeping the caller's list.
	 */
	private ArrayList<MyPatientData.Patient> mArrayLists;
	private int tag;

	public PatientAdapter(Context context,int tag) {
		super();
		this.mContext = context;
		this.tag = tag;
		this.mArrayLists = new ArrayList<MyPatientData.Patient>();
	}

	public void clear(){
		mArrayLists.clear();
		notifyDataSetChanged();
	}
	public void addData(ArrayList<MyPatientData.Patient> arraylists){
		mArrayLists.addAll(arraylists);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArrayLists.size();
	}

	@Override
	public MyPatientData.Patient getItem(int position) {
		return mArrayLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so after clear or addData the same id can belong to a
		// different patient.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when the list view has none to recycle, and its child views are
		// found once and cached in the tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_patient, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.civ_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_patient_name);
			holder.tvSex= (TextView) convertView.findViewById(R.id.tv_patient_sex);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_patient_age);
			holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_patient_location);
			holder.tvSource = (TextView) convertView.findViewById(R.id.tv_patient_source);
			holder.btn_add_patient= (Button) convertView.findViewById(R.id.btn_add_patient);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyPatientData.Patient patient = mArrayLists.get(position);

		holder.tvName.setText(patient.name);

		// Codes 0, 1 and 2 each pick a fixed label. Any other value leaves the text empty, which
		// also wipes what a recycled row showed before.
		String sex = "";
		switch (patient.sex) {
		case 0:
			sex = "保密";
			break;
		case 1:
			sex = "男";
			break;
		case 2:
			sex = "女";
			break;

		default:
			break;
		}
		holder.tvSex.setText(sex);
		holder.tvAge.setText(patient.age+"岁");


		// When Utils.isCity accepts the province name, city and area are shown joined by a
		// separator; otherwise province and city are shown.
		if (Utils.isCity(patient.provincename)) {
			holder.tvLocation.setText(patient.cityname + "、"
					+ patient.areaname);
		} else {
			holder.tvLocation.setText(patient.provincename + "、"
					+ patient.cityname);
		}
		// displayImage runs on every bind, so a recycled row's image view is pointed at this
		// patient's image.
		imageLoader.displayImage(
				patient.img,
				holder.ivHead,
				DisplayOptions.getOption());
		
			// Both views are hidden on every bind, whatever the position or the tag given to the
			// constructor.
			holder.tvSource.setVisibility(View.GONE);
			holder.btn_add_patient.setVisibility(View.GONE);
		
		return convertView;
	}

	/**
	 * Caches one row's child views; it is filled when the row is inflated and read back from the
	 * view tag on reuse.
	 */
	class ViewHolder {
		private ImageView ivHead;
		private TextView tvName;
		private TextView tvSex;
		private TextView tvAge;
		private TextView tvLocation;
		private TextView tvSource;
		private Button btn_add_patient;
	}
}
