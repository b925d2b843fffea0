/*
 * Parses a full medical-case detail response, rewrites local database rows from it and hands the
 * updated MedicalcaseEntity to onGotMedicalcaseDetail. onGotData stores the response in data, then
 * runs the parse steps in a fixed order. parseAskInfo creates medicalcaseEntity and deletes the
 * case's stored messages. Later steps fill that entity, insert fresh messages and rebuild the
 * report. medicalcaseId must be set through setMedicalcaseId before the response arrives, since it
 * tags the entity, every message and the report.
 */
package net.kk.yalta.biz.medicalcase;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.biz.chat.ChatModule;
import net.kk.yalta.biz.user.UserModule;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.dao.ReportEntity;
import net.kk.yalta.dao.ReportUserRelationEntity;
import net.kk.yalta.dao.UserEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MedicalcaseDetailHandler extends BaseHttpResponseHandler {

    /**
     * Supplied by the caller, then copied into askinfo and onto every stored message and the
     * report.
     */
    private String medicalcaseId;

    private JSONObject askinfo;

    private int type;

    private boolean isclosed;

    private boolean issolved;

    private boolean isevaluated;

    private JSONArray chatinfo;

    private JSONArray appendchat;

    private JSONObject consultinfo;

    private JSONObject pickupinfo;

    private JSONObject reportinfo;

    /**
     * Created by parseAskInfo; every later parse step writes into it, so that step has to run
     * first.
     */
    private MedicalcaseEntity medicalcaseEntity;

    /**
     * The whole response, kept so the private parse steps can read it without parameters.
     */
    private JSONObject data;

    public abstract void onGotMedicalcaseDetail(MedicalcaseEntity medicalcaseEntity);

    @Override
    public void onGotData(JSONObject data) throws JSONException {
        this.data = data;
        // Must come first: it creates medicalcaseEntity and clears old messages before
        // parseChatInfo inserts new ones.
        parseAskInfo();

        parseRootInfo();
        parseChatInfo();
        parsePickUpInfo();
        parseReportInfo();

        consultinfo = data.optJSONObject("consultinfo");

        JSONObject evaluationinfo = data.optJSONObject("evaluationinfo");

        // When present, isuseful replaces the isevaluated flag that parseRootInfo set.
        if (evaluationinfo != null) {
            medicalcaseEntity.setIsEvaluated(evaluationinfo.optBoolean("isuseful"));
            medicalcaseEntity.setEvaluationinfo(evaluationinfo.optString("description"));
        }

        // Persists every field set by the steps above before the subclass sees the entity.
        DBLayer.getInstance().getDaoSession().getMedicalcaseEntityDao().update(medicalcaseEntity);

        onGotMedicalcaseDetail(medicalcaseEntity);
    }

    /**
     * Builds the entity from askinfo through the medical-case module, then copies text, images,
     * date, patient age and sex, and send time onto it.
     */
    private void parseAskInfo() throws JSONException {
        askinfo = data.optJSONObject("askinfo");
        // Adds the caller's id to askinfo so the module parser sees it alongside the server
        // fields.
        askinfo.put("id", medicalcaseId);
        medicalcaseEntity = BizLayer.getInstance().getMedicalcaseModule().parseMedicalcaseFromJsonObject(askinfo);
        medicalcaseEntity.setText(askinfo.optString("text"));
        medicalcaseEntity.setImgUrls(askinfo.optString("imglist"));
        medicalcaseEntity.setDate(askinfo.optString("date"));
        medicalcaseEntity.setPatientAge(askinfo.optString("age"));
        medicalcaseEntity.setPatientSex(askinfo.optString("sextype"));
        // The server value is in seconds; multiplying by 1000 gives the milliseconds Timestamp
        // expects, so 90 becomes 90000.
        medicalcaseEntity.setSendDate(new Timestamp(askinfo.optLong("timestamp") * 1000));

        medicalcaseEntity.setUserAvatar("uvatar");

        JSONArray append = askinfo.optJSONArray("append");

        // Messages the module returns for this case are deleted one by one. The inserts in
        // parseAppend and parseChatInfo therefore start from the fresh response.
        List<MessageEntity> messageEntityList = BizLayer.getInstance().getMedicalcaseModule().getMessageListForMedicalcaseId(medicalcaseId);
        Iterator<MessageEntity> iterator = messageEntityList.iterator();
        while (iterator.hasNext()) {
            MessageEntity messageEntity = iterator.next();
            DBLayer.getInstance().getDaoSession().getMessageEntityDao().delete(messageEntity);
        }

        if (append != null) {
            parseAppend(append);
        }
    }

    /**
     * Stores each ask-info append as a normal-status message flagged setIsAskInfoAppend and tied
     * to this case.
     */
    private void parseAppend(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            JSONObject model = json.optJSONObject(i);
            MessageEntity messageEntity = new MessageEntity();
            messageEntity.setStatus(ChatModule.MessageStatus.MESSAGE_STATUS_NORMAL.ordinal());

            // The sender comes from the response root userid, not from the element, so all appends
            // share one sender, marked as a patient.
            String userId = data.optString("userid");
            UserEntity user = BizLayer.getInstance().getUserModule().createOrUpdateUser(userId);
            messageEntity.setSender(user);
            user.setUserType(UserModule.USER_TYPE_PATIENT);

            messageEntity.setMedicalcaseId(medicalcaseId);
            messageEntity.setSendDate(new Timestamp(model.optLong("timestamp") * 1000));
            // 3 = audio 2 = image others =text
            messageEntity.setType(model.optInt("type"));
            messageEntity.setIsAskInfoAppend(true);

            // Record messages take duration and source URL from content, and picture messages take
            // the source URL. Every other type takes content.text.
            if (messageEntity.getType() == ChatModule.MESSAGE_TYPE_CODE_RECORD) {
                messageEntity.setVoiceSeconds(model.optJSONObject("content").optInt("time"));
                messageEntity.setRecordFileServerUrl(model.optJSONObject("content").optString("src"));
            } else if (messageEntity.getType() == ChatModule.MESSAGE_TYPE_CODE_PICTURE) {
                messageEntity.setImageFileServerUrl(model.optJSONObject("content").optString("src"));
            } else {
                messageEntity.setContent(model.optJSONObject("content").optString("text"));
            }

            DBLayer.getInstance().getDaoSession().getMessageEntityDao().insert(messageEntity);
        }
    }

    /**
     * Copies root-level type, flags, avatars, chat group, favourite flag and owner id onto the
     * entity.
     */
    private void parseRootInfo() throws JSONException {
        medicalcaseEntity.setType(data.optInt("type"));
        medicalcaseEntity.setIsClosed(data.optBoolean("isclosed"));
        medicalcaseEntity.setIsSolved(data.optBoolean("issolved"));
        medicalcaseEntity.setIsEvaluated(data.optBoolean("isevaluated"));
        medicalcaseEntity.setUserAvatar(data.optString("uvatar"));
        medicalcaseEntity.setDoctorAvatar(data.optString("davatar"));

        // optInt yields 0 when chattopicid is absent. 0 stores null as the group id, while 42
        // would store "42".
        int groudId = data.optInt("chattopicid");
        if (groudId != 0) {
            medicalcaseEntity.setChatGroupId(String.valueOf(groudId));
        } else {
            medicalcaseEntity.setChatGroupId(null);
        }

        medicalcaseEntity.setIsfav(data.optBoolean("isfav"));

        medicalcaseEntity.setUserId(data.optString("userid"));
    }

    /**
     * All pickup fields keep their earlier values when pickupinfo is absent.
     */
    private void parsePickUpInfo() throws JSONException {
        pickupinfo = data.optJSONObject("pickupinfo");
        if (pickupinfo != null) {
            medicalcaseEntity.setIsPickedUp(pickupinfo.optBoolean("ispickup"));
            medicalcaseEntity.setIsPickedUpTeam(pickupinfo.optBoolean("isteam"));
            medicalcaseEntity.setPickedUpTeamName(pickupinfo.optString("teamname"));
            medicalcaseEntity.setPickedUpTeamId(pickupinfo.optString("teamid"));
            // Seconds converted to milliseconds, as for the send date.
            medicalcaseEntity.setPickedUpDate(new Timestamp(pickupinfo.optLong("timestamp") * 1000));
            medicalcaseEntity.setPickupDoctorId(pickupinfo.optString("doctorid"));
            medicalcaseEntity.setDoctorName(pickupinfo.optString("doctorname"));
        }
    }

    /**
     * Fetches or creates the report by its id and refreshes its fields. It rebuilds its doctor
     * relations from doctorlist, then links it to the case and saves both.
     */
    private void parseReportInfo() throws JSONException {
        reportinfo = data.optJSONObject("reportinfo");
        if (reportinfo != null) {
            String reportId = reportinfo.optString("id");
            ReportEntity report = BizLayer.getInstance().getMedicalcaseModule().createOrGetReport(reportId);
            report.setIsReport(reportinfo.optBoolean("isreport"));
            report.setSexType(reportinfo.optString("sextype"));
            report.setAge(reportinfo.optInt("age"));
            report.setDescription(reportinfo.optString("description"));
            report.setResult(reportinfo.optString("result"));
            report.setReportDate(new Timestamp(reportinfo.optLong("timestamp") * 1000));
            report.setAdvicetype(reportinfo.optString("advicetype"));

            report.setMedicalcaseId(medicalcaseId);

            JSONArray doctorList = reportinfo.optJSONArray("doctorlist");
            // Stored relation rows and the in-memory relation list are cleared before it is refilled from doctorlist.
            DBLayer.getInstance().getDaoSession().getReportUserRelationEntityDao().deleteInTx(report.getUserRelcationList());
            report.getUserRelcationList().clear();
            // Each doctor is created or updated as a user and gets one new relation row. That row
            // is inserted and also added to the in-memory list so both stay in step.
            for (int i = 0; i < doctorList.length(); i++) {
                JSONObject doctorModel = doctorList.getJSONObject(i);

                String userId = doctorModel.optString("id");
                UserEntity doctor = BizLayer.getInstance().getUserModule().createOrUpdateUser(userId);
                doctor.setName(doctorModel.optString("name"));

                ReportUserRelationEntity relation = new ReportUserRelationEntity();
                relation.setDoctor(doctor);
                relation.setReport(report);

                DBLayer.getInstance().getDaoSession().getReportUserRelationEntityDao().insert(relation);

                report.getUserRelcationList().add(relation);
            }

            // The team name is read from pickupinfo, not from reportinfo.
            report.setTeamName(data.optJSONObject("pickupinfo").optString("teamname"));

            medicalcaseEntity.setReport(report);

            DBLayer.getInstance().getDaoSession().getReportEntityDao().update(report);
            DBLayer.getInstance().getDaoSession().getMedicalcaseEntityDao().update(medicalcaseEntity);
        }
    }

    /**
     * chatinfo messages are stored with isAppend false and appendchat messages with true; either
     * array may be absent.
     */
    private void parseChatInfo() throws JSONException {
        chatinfo = data.optJSONArray("chatinfo");
        appendchat = data.optJSONArray("appendchat");

        if (chatinfo != null) {
            parseChatInfo(chatinfo, false);
        }
        if (appendchat != null) {
            parseChatInfo(appendchat, true);
        }
    }

    /**
     * Creates one normal-status message per element. Sender id and user type are read from the
     * element itself.
     */
    private void parseChatInfo(JSONArray info, boolean isAppend) throws JSONException {
        for (int i = 0; i < info.length(); i++) {

            JSONObject model = info.getJSONObject(i);
            MessageEntity messageEntity = new MessageEntity();
            messageEntity.setStatus(ChatModule.MessageStatus.MESSAGE_STATUS_NORMAL.ordinal());

            String userId = model.optString("userid");
            UserEntity user = BizLayer.getInstance().getUserModule().createOrUpdateUser(userId);
            user.setUserType(model.optInt("usertype"));
            messageEntity.setSender(user);

            // 3 = audio 2 = image others =text
            messageEntity.setType(model.optInt("type"));
            // The raw content string is stored first. Types other than record and picture replace
            // it below with content.text, while record and picture messages keep it.
            messageEntity.setContent(model.optString("content"));

            messageEntity.setMedicalcaseId(medicalcaseId);
            // Seconds converted to milliseconds for Timestamp.
            messageEntity.setSendDate(new Timestamp(model.optLong("timestamp") * 1000));
            messageEntity.setIsAppend(isAppend);

            if (messageEntity.getType() == ChatModule.MESSAGE_TYPE_CODE_RECORD) {
                messageEntity.setVoiceSeconds(model.optJSONObject("content").optInt("time"));
                messageEntity.setRecordFileServerUrl(model.optJSONObject("content").optString("src"));
            } else if (messageEntity.getType() == ChatModule.MESSAGE_TYPE_CODE_PICTURE) {
                messageEntity.setImageFileServerUrl(model.optJSONObject("content").optString("src"));
            } else {
                messageEntity.setContent(model.optJSONObject("content").optString("text"));
            }

            // Inserted as new rows; this relies on parseAskInfo having deleted this case's stored
            // messages first.
            DBLayer.getInstance().getDaoSession().getMessageEntityDao().insert(messageEntity);
        }
    }

    public String getMedicalcaseId() {
        return medicalcaseId;
    }

    public void setMedicalcaseId(String medicalcaseId) {
        this.medicalcaseId = medicalcaseId;
    }
}
