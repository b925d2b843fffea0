/*
 * Builds a fresh list of 17 drawable ids each time it is called, in a fixed order. A position in
 * the list is the only link between an entry and its icon, so inserting or reordering entries
 * shifts every later index.
 */
package net.kk.yalta.utils;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;

public class DepartmentResBuild {
	/**
	 * 生成科室对应的图片资源id列表
	 */
	public static List<Integer> getResIds(){	
		List<Integer> resIds = new ArrayList<Integer>();
		resIds.add(R.drawable.icon_anliku_neike);
		resIds.add(R.drawable.icon_anliku_hujineike);
		resIds.add(R.drawable.icon_anliku_xinxueguanneike);
		resIds.add(R.drawable.icon_anliku_xiaohuaneike);
		resIds.add(R.drawable.icon_anliku_neifenmike);
		resIds.add(R.drawable.icon_anliku_shenjingneike);
		resIds.add(R.drawable.icon_anliku_waike);
		resIds.add(R.drawable.icon_anliku_xinxiongwaike);
		resIds.add(R.drawable.icon_anliku_miniaowaike);
		resIds.add(R.drawable.icon_anliku_zhongliuke);
		resIds.add(R.drawable.icon_anliku_pifuxingbingke);
		resIds.add(R.drawable.icon_anliku_fuchanke);
		resIds.add(R.drawable.icon_anliku_erke);
		resIds.add(R.drawable.icon_anliku_guke);
		resIds.add(R.drawable.icon_anliku_yanke);
		resIds.add(R.drawable.icon_anliku_kouqiangke);
		resIds.add(R.drawable.icon_anliku_erbihouke);
		return resIds;
	}
}
