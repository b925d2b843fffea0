/*
 * Connects medical-case screens to two back ends: the YaltaRestClient singleton and the local DAO
 * session. Most request methods pass the caller's handler and Context to the client, and results
 * arrive through that handler's callbacks rather than as return values. The local methods read
 * messages for a case in send-date order and keep a per-user search history split by domain. They
 * also get or create case, resource and report rows keyed by their ids. JSON parsing builds on the
 * get-or-create path, so each parsed case id has exactly one stored row.
 */
package net.kk.yalta.biz.medicalcase;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.List;

import net.kk.yalta.biz.BaseModule;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.biz.chat.ChatModule;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.dao.MedicalcaseEntityDao;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.dao.MessageEntityDao;
import net.kk.yalta.dao.ReportEntity;
import net.kk.yalta.dao.ReportEntityDao;
import net.kk.yalta.dao.ReportUserRelationEntity;
import net.kk.yalta.dao.ResourceEntity;
import net.kk.yalta.dao.ResourceEntityDao;
import net.kk.yalta.dao.SearchLogEntity;
import net.kk.yalta.dao.SearchLogEntityDao;
import net.kk.yalta.dao.UserEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.http.YaltaRestClient;

import org.json.JSONObject;

public class MedicalcaseModule extends BaseModule {

    public List<MedicalcaseEntity> getMedicalcaseList() {

        return null;
    }

    @Override
    public void becomeActive() {

    }

    public void getDepartmentEntityList(Context sender, MedicalcaseDepartmentEntityListHandler handle) {
        YaltaRestClient.getInstance().getgetDepartmentEntityList(handle,sender);
    }


    /**
     * Forwards all filters to the client in a different order, with the handler and sender first,
     * so argument positions must be checked when editing either side.
     */
    public void getMedicalcaseList(int questionType, String keyword, Context sender,String Id,String loadType,long time,BaseHttpResponseHandler handler) {
        YaltaRestClient.getInstance().getMedicalcaseList(handler,sender,questionType,keyword,Id,loadType,time);
    }

    public void getMedicalcaseListForPatientId(String patientId, Context sender, String index,MedicalcaseListHandler handler) {
        YaltaRestClient.getInstance().getPatientsAsklist(handler,sender,patientId,index);
    }


    /**
     * Stores the id on the handler before the request starts, so the handler already holds the
     * case id when its response callback runs.
     */
    public void getMedicalcaseDetail(String medicalcaseId, Context sender,MedicalcaseDetailHandler handler ) {
        handler.setMedicalcaseId(medicalcaseId);
        YaltaRestClient.getInstance().getMedicalcaseDetail(handler,sender,medicalcaseId);
    }

    public void acceptAsk(String medicalcaseId, Context sender, SimpleHttpResponseHandler handler) {
        YaltaRestClient.getInstance().acceptAsk(handler,sender,medicalcaseId);
    }

    /**
     * Logs the case id at info level, then forwards the arguments; the client takes userId before
     * medicalcaseId, the reverse of this method's order.
     */
    public void addAskReport(String medicalcaseId, String userId, String doctorIdList, String description, String analysisResult, Context sender, String advise, SimpleHttpResponseHandler handler) {
        Log.i("LGC","addAskReport  medicalcaseId="+medicalcaseId);
        YaltaRestClient.getInstance().addAskReport(handler,sender,userId,medicalcaseId,doctorIdList,description,analysisResult,advise);
    }

    /**
     * Builds a reply request from a local message; the message type must be non-null because
     * intValue() is called on it.
     */
    public void sendReply(MessageEntity message, Context sender, AddReplyHanlder handler){
          //增加一条回复到回复列表
        String medicalcaseId = message.getMedicalcaseId();
        String content = message.getContent();
        String path = null;
        String seconds = null;
        // Picture messages send their image URL as the path, and record messages send the record
        // URL plus the duration as text (12 seconds becomes "12"); any other type sends null for
        // both path and seconds.
        if(message.getType().intValue()==ChatModule.MESSAGE_TYPE_CODE_PICTURE){
            path = message.getImageFileUrl();
        }else if(message.getType().intValue()==ChatModule.MESSAGE_TYPE_CODE_RECORD){
            path = message.getRecordFileUrl();
            seconds = ""+ message.getVoiceSeconds();
        }
        YaltaRestClient.getInstance().addReply(handler,sender,medicalcaseId,message.getType(),content,path,seconds);
    }

    public static final int MEDICALCASE_TYPE_NORMAL = 1;
    public static final int MEDICALCASE_TYPE_CASE = 2;

    /**
     * These domain codes are what getSearchLogList and saveSearchLog store in and match against
     * the Domain column, so changing a value hides history saved under the old one.
     */
    public static int SEARCH_DOMAIN_MEDICALCASE = 0;
    public static int SEARCH_DOMAIN_DOCUMENT = 1;
    public static int SEARCH_DOMAIN_PATIENT = 2;


    public void searchDocument(String departmentId, String keyword, Integer type, Context sender, String index, DocumentListHandler handler) {
        YaltaRestClient.getInstance().searchDocument(handler,sender,departmentId,keyword,type,index);
    }

    public void searchKeep(int pageIndex, int pageSize, String userId, Context sender, DocumentListHandler handler) {
        YaltaRestClient.getInstance().searchKeep(handler,sender,userId,pageIndex,pageSize);
    }

    public void addFavoriteAsk(String documentId, Context sender, SimpleHttpResponseHandler handler) {
        YaltaRestClient.getInstance().addFavoriteAsk(handler,sender,documentId);
    }

    public void cancelFavoriteAsk(String documentId, Context sender, SimpleHttpResponseHandler handler) {
        YaltaRestClient.getInstance().cancelFavoriteAsk(handler,sender,documentId);
    }

    /**
     * Returns every stored message for the case, oldest first, whatever its append flags.
     */
    public List<MessageEntity> getMessageListForMedicalcaseId(String medicalcaseId) {
        List<MessageEntity> messageEntitys = DBLayer.getInstance().getDaoSession().getMessageEntityDao().queryBuilder().
                where(MessageEntityDao.Properties.MedicalcaseId.eq(medicalcaseId)).orderAsc(MessageEntityDao.Properties.SendDate).list();
        return  messageEntitys;
    }

    /**
     * Unlike getMessageListForMedicalcaseId, this drops messages whose IsAppend flag is true.
     */
    public List<MessageEntity> getNormalMessageListForMedicalcaseId(String medicalcaseId) {
        //返回沟通信息
        List<MessageEntity> messageEntitys = DBLayer.getInstance().getDaoSession().getMessageEntityDao().queryBuilder().
                where(MessageEntityDao.Properties.MedicalcaseId.eq(medicalcaseId)).
                where(MessageEntityDao.Properties.IsAppend.eq(false)).orderAsc(MessageEntityDao.Properties.SendDate).list();
        return  messageEntitys;
    }

    /**
     * Filters only on IsAskInfoAppend, so a message can appear here and also in either
     * IsAppend-based list.
     */
    public List<MessageEntity> getAskInfoAppendMessageListForMedicalcaseId(String medicalcaseId) {
        //返回咨询资料信息
        List<MessageEntity> messageEntitys = DBLayer.getInstance().getDaoSession().getMessageEntityDao().queryBuilder().
                where(MessageEntityDao.Properties.MedicalcaseId.eq(medicalcaseId)).
                where(MessageEntityDao.Properties.IsAskInfoAppend.eq(true)).orderAsc(MessageEntityDao.Properties.SendDate).list();
        return  messageEntitys;
    }

    /**
     * Returns just the IsAppend rows, the counterpart of getNormalMessageListForMedicalcaseId, in
     * ascending send date.
     */
    public List<MessageEntity> getAppendMessageListForMedicalcaseId(String medicalcaseId) {
        List<MessageEntity> messageEntitys = DBLayer.getInstance().getDaoSession().getMessageEntityDao().queryBuilder().
                where(MessageEntityDao.Properties.MedicalcaseId.eq(medicalcaseId)).
                where(MessageEntityDao.Properties.IsAppend.eq(true)).orderAsc(MessageEntityDao.Properties.SendDate).list();
        return  messageEntitys;
    }

    public List<SearchLogEntity> getMedicalcaseSearchLogList() {
        return getSearchLogList(SEARCH_DOMAIN_MEDICALCASE);
    }

    public List<SearchLogEntity> getDocumentSearchLogList(){
        return getSearchLogList(SEARCH_DOMAIN_DOCUMENT);
    }

    /**
     * Newest searches come first, and only the current user's rows are returned; a user must be
     * logged in because the user id is read through getCurrentAccount().getUser().
     */
    public List<SearchLogEntity> getSearchLogList(int domain) {
        List<SearchLogEntity>messageEntitys = DBLayer.getInstance().getDaoSession().getSearchLogEntityDao().queryBuilder().
                where(SearchLogEntityDao.Properties.Domain.eq(domain)).
                where(SearchLogEntityDao.Properties.UserId.eq(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId())).orderDesc(SearchLogEntityDao.Properties.SearchDate).list();
        return  messageEntitys;
    }

    public void saveMedicalcaseSearchLog(String keyword){
         saveSearchLog(keyword,SEARCH_DOMAIN_MEDICALCASE);
    }
    public void saveDocumentSearchLog(String keyword){
        saveSearchLog(keyword,SEARCH_DOMAIN_DOCUMENT);
    }

    /**
     * Records a search as an upsert keyed on domain, user and keyword.
     */
    public void saveSearchLog(String keyword,int domain){
        List<SearchLogEntity> meicalCases = daoSession().getSearchLogEntityDao().queryBuilder().
                where(SearchLogEntityDao.Properties.Domain.eq(domain)).
                where(SearchLogEntityDao.Properties.UserId.eq(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId())).
                where(SearchLogEntityDao.Properties.Keyword.eq(keyword)).list();
        // A repeated keyword updates the first matching row: its count goes up by one and its date
        // is refreshed. A first search inserts a row with count 0, so three searches of the same
        // word leave a count of 2.
        if(meicalCases.size()>0){
            SearchLogEntity searchLogEntity = meicalCases.get(0);
            searchLogEntity.setSearchTimes(searchLogEntity.getSearchTimes()+1);
            searchLogEntity.setSearchDate(new Date());
            daoSession().getSearchLogEntityDao().update(searchLogEntity);
        }else{
            SearchLogEntity searchLogEntity = new SearchLogEntity();
            searchLogEntity.setKeyword(keyword);
            searchLogEntity.setSearchDate(new Date());
            searchLogEntity.setSearchTimes(0);
            searchLogEntity.setUserId(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId());
            searchLogEntity.setDomain(domain);
            daoSession().getSearchLogEntityDao().insert(searchLogEntity);
        }
    }

    /**
     * Deletes every search log row, for all domains and all users, not just the current user's.
     */
    public void clearSearchLog() {
        daoSession().getSearchLogEntityDao().deleteAll();
    }


    /**
     * Missing keys give empty strings through optString; imglist is kept as the raw string. The
     * row is fetched or inserted first, but the text, images and date are only set on the returned
     * object, with no update call here.
     */
    public MedicalcaseEntity parseMedicalcaseFromJsonObject(JSONObject model) {
        String medicalcaseId = model.optString("id");
        final MedicalcaseEntity medicalcaseEntity = BizLayer.getInstance().getMedicalcaseModule().createOrSaveMedicalCase(medicalcaseId);
        medicalcaseEntity.setText(model.optString("text"));
        String imgUrls = model.optString("imglist");
        medicalcaseEntity.setImgUrls(imgUrls);
        medicalcaseEntity.setDate(model.optString("date"));
        return medicalcaseEntity;
    }

    /**
     * Returns the first row matching the id; if none exists, it inserts a new row holding only the
     * id right away, so later calls with the same id find that row instead of creating another.
     */
    public MedicalcaseEntity createOrSaveMedicalCase(String medicalcaseId) {
        MedicalcaseEntity meicalCase = null;
        //如何不存在 会建立一个 需要先判断！
        List<MedicalcaseEntity> meicalCases = daoSession().getMedicalcaseEntityDao().queryBuilder().
                where(MedicalcaseEntityDao.Properties.MedicalcaseId.eq(medicalcaseId)).list();
        if(meicalCases.size()>0){
            meicalCase = meicalCases.get(0);
        }else{
            meicalCase = new MedicalcaseEntity();
            meicalCase.setMedicalcaseId(medicalcaseId);
            daoSession().getMedicalcaseEntityDao().insert(meicalCase);
        }
        return meicalCase;
    }



    /**
     * Same get-or-create pattern, keyed on the remote URL, so each URL maps to at most one row
     * created by this method.
     */
    public ResourceEntity createOrSaveResource(String resourceRemoteUrl){
        ResourceEntity resource = null;
        //如何不存在 会建立一个 需要先判断！
        List<ResourceEntity> resources = daoSession().getResourceEntityDao().queryBuilder().
                where(ResourceEntityDao.Properties.RemoteUrl.eq(resourceRemoteUrl)).list();
        if(resources.size()>0){
            resource = resources.get(0);
        }else{
            resource = new ResourceEntity();
            resource.setRemoteUrl(resourceRemoteUrl);
            daoSession().getResourceEntityDao().insert(resource);
        }
        return resource;

    }

    //获取resource缩略图地址
    public String getResourceThumnailUrl(ResourceEntity resource) {
        // Requests a 120 by 120 thumbnail using the item-type code from
        // RESOURCE_ITEM_TYPE_MEDICAL_CASE; all three values come from the static fields below.
        String resourceUrl = resource.getRemoteUrl();
        return YaltaRestClient.getInstance().makeThumbnailUrl(resourceUrl, RESOURCE_ITEM_TYPE_MEDICAL_CASE,MEDICAL_CASE_RESOURCE_THUMBNAIL_WIDTH,MEDICAL_CASE_RESOURCE_THUMBNAIL_HEIGHT);
    }

    public static int RESOURCE_ITEM_TYPE_MEDICAL_CASE = 4;
    public static int MEDICAL_CASE_RESOURCE_THUMBNAIL_WIDTH = 120;
    public static int MEDICAL_CASE_RESOURCE_THUMBNAIL_HEIGHT = 120;



    /**
     * Same get-or-create pattern, keyed on the report id.
     */
    public ReportEntity createOrGetReport(String reportId) {
        ReportEntity reportEntity = null;
        //如何不存在 会建立一个 需要先判断！
        List<ReportEntity> meicalCases = daoSession().getReportEntityDao().queryBuilder().
                where(ReportEntityDao.Properties.ReportId.eq(reportId)).list();
        if(meicalCases.size()>0){
            reportEntity = meicalCases.get(0);
        }else{
            reportEntity = new ReportEntity();
            reportEntity.setReportId(reportId);
            daoSession().getReportEntityDao().insert(reportEntity);
        }
        return reportEntity;
    }


    /**
     * Joins the names of the report's doctors with commas, skipping relations with no doctor or no
     * name; doctors "A" and "B" give "A,B".
     */
    public String descriptionOfConsultationPartner(MedicalcaseEntity medicalcaseEntity) {
        // A null case, a case with no report, or a report with no named doctors all yield an empty
        // string.
        if(medicalcaseEntity ==null)
            return "";
        ReportEntity report = medicalcaseEntity.getReport();
        if(report==null){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (ReportUserRelationEntity relationEntity : report.getUserRelcationList()) {
            UserEntity user = relationEntity.getDoctor();
            if(user!=null&&user.getName()!=null){
                builder.append(user.getName());
                builder.append(",");
            }
        }
        // Removes the trailing comma left by the loop, but only when at least one name was
        // appended.
        if(builder.length()>0)
            builder.deleteCharAt(builder.length()-1);
        return builder.toString();
    }

    /**
     * Hands the file list to a new MassUploadTask and starts it; the resulting server URLs go to
     * the listener instead of being returned.
     */
    public void uploadFiles(Context sender, List<String> waitingUploadFileList, OnMassUploadTaskDoneListener onMassUploadTaskDoneListener) {
        MassUploadTask massUploadTask = new MassUploadTask(waitingUploadFileList,sender,onMassUploadTaskDoneListener);
        massUploadTask.start();
    }

    /**
     * Same flow as getMedicalcaseDetail, including setting the id on the handler first, but it
     * calls the client's WithFac request.
     */
    public void getMedicalcaseDetailWithFac(String medicalcaseId, Context sender, MedicalcaseDetailHandler handler) {
        handler.setMedicalcaseId(medicalcaseId);
        YaltaRestClient.getInstance().getMedicalcaseDetailWithFac(handler,sender,medicalcaseId);
    }

    public void setchatinfored(Context sender, String medicalcaseId, BaseHttpResponseHandler handler) {
        YaltaRestClient.getInstance().setchatinfored(handler,sender,medicalcaseId);
    }
}
