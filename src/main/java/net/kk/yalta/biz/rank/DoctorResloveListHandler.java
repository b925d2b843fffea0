/*
 * Converts a paged list of resolved tasks into TaskEntity objects. It passes them, with the raw
 * total and current counts, to onGetDoctorResloveList. The callback is made only when the response
 * holds a "list" array.
 */
package net.kk.yalta.biz.rank;

import android.util.Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.kk.yalta.dao.TaskEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DoctorResloveListHandler extends BaseHttpResponseHandler {
	private int total;
	private int current;
	
	@Override
	public void onGotData(JSONObject data) throws JSONException {
		Log.i("LGC","nGotData");
		total=data.optInt("total");
		current=data.optInt("current");
		JSONArray jar_list=data.optJSONArray("list");
		if (null!=jar_list) {
			List<TaskEntity> list=new ArrayList<TaskEntity>();
			for(int i=0;i<jar_list.length();i++){
				TaskEntity medicalcaseEntity=new TaskEntity();
				JSONObject model=jar_list.optJSONObject(i);
				medicalcaseEntity.setType(model.optInt("type"));
				medicalcaseEntity.setTitle(model.optString("title"));
				medicalcaseEntity.setInputType(model.optInt("inputtype"));
				// Without an "inputcontent" object the input content is set to the literal text
				// "null", not to a null reference.
				JSONObject job=model.optJSONObject("inputcontent");
				if (null!=job) {
					medicalcaseEntity.setInputContent(job.optString("text"));
				}
				else{
					medicalcaseEntity.setInputContent("null");
				}
				medicalcaseEntity.setTaskId(model.optString("id"));
				medicalcaseEntity.setFavoritenum(model.optInt("favoritenum"));
				list.add(medicalcaseEntity);
				// The "date" value is in seconds and is scaled to milliseconds, so 60 becomes a
				// Timestamp of 60000 ms; a missing or zero date uses the current time instead.
				if (model.optLong("date")!=0) {
					medicalcaseEntity.setDate(new Timestamp(model.optLong("date")*1000));
				}
				else{
					medicalcaseEntity.setDate(new Date());
				}
			}
			this.onGetDoctorResloveList(list, total, current);
		}
		else{
			// When "list" is missing, only this log line is written and the subclass gets no
			// callback.
			Log.i("LGC","jar_lis=null");
		}
	}
	public abstract void onGetDoctorResloveList(List<TaskEntity> doctors,int total,int current);
}
