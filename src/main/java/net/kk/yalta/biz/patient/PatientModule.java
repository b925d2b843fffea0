/*
 * Entry point for patient data: two request methods pass their arguments to the shared REST
 * client, and a parser builds PatientEntity objects from the JSON elements that PatientListHanlder
 * receives.
 */
package net.kk.yalta.biz.patient;

import android.content.Context;

import net.kk.yalta.biz.BaseModule;
import net.kk.yalta.dao.PatientEntity;
import net.kk.yalta.http.YaltaRestClient;

import org.json.JSONObject;

public class PatientModule extends BaseModule {

	public PatientModule() {
		super();
	}

	@Override
	public void becomeActive() {

	}

	/**
	 * 获取患者列表
	 * 
	 * @param teamId
	 * @param sender
	 * @param last
	 * @param handler
	 */
	public void getPatientListForTeam(String teamId, Context sender,
			String last, PatientListHanlder handler) {
		// The team id moves to the last argument of the client call, and the given handler
		// receives the response.
		YaltaRestClient.getInstance().getPatientListForTeam(sender, last,
				handler, teamId);
	}
	
	/**
	 * 获取全部患者列表
	 * @param sender
	 * @param keyword
	 * @param last
	 * @param handler
	 */
	public void getPatientList( Context sender, String keyword, String last,
			PatientListHanlder handler){	
		YaltaRestClient.getInstance().getPatientList(sender, keyword, last, handler);
	}

	// 把获取到的json数据转化为PatientEntity
	public PatientEntity parsePatientrFromJsonObject(JSONObject teamModel) {
		// Builds a new PatientEntity and stores nothing in the database; missing string keys give
		// empty strings and missing numbers give 0.
		PatientEntity patientEntity = new PatientEntity();
		patientEntity.setPatientId(teamModel.optString("id"));

		patientEntity.setName(teamModel.optString("name"));

		patientEntity.setNum1(teamModel.optInt("num1"));
		patientEntity.setNum2(teamModel.optInt("num2"));
		patientEntity.setImg(teamModel.optString("img"));

		return patientEntity;

	}
}
