/*
 * Holds the logged-in doctor account and forwards account, registration, profile, notification,
 * invite and push requests to the shared YaltaRestClient singleton, passing along the caller's
 * handler. The constructor loads the account flagged as current from the local database into
 * currentAccount, and logout clears both the field and that flag. becomeActive binds the push
 * service only when such an account exists. The create-or-update methods look up local user,
 * account, configuration and doctor rows by access token or chat id and insert whichever are
 * missing, so repeat calls reuse existing rows.
 */
package net.kk.yalta.biz.user;

import android.content.Context;

import com.baidu.push.example.PushHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BaseModule;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.biz.rank.MyInfoHandler;
import net.kk.yalta.biz.rank.MyTeamInfoHandler;
import net.kk.yalta.dao.AccountConfigurationEntity;
import net.kk.yalta.dao.DoctorEntity;
import net.kk.yalta.dao.UserAccountEntity;
import net.kk.yalta.dao.UserAccountEntityDao;
import net.kk.yalta.dao.UserEntity;
import net.kk.yalta.dao.UserEntityDao;
import net.kk.yalta.http.BaseHttpResponseHandler;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.http.YaltaRestClient;
import net.kk.yalta.service.YaltaPushService;

public class UserModule extends BaseModule {
	/**
	 * Null when no stored account is flagged current, or after logout; isMySelf dereferences it
	 * without a check, so an account must be loaded before calling it.
	 */
	private UserAccountEntity currentAccount;

	public UserModule() {
		// Restores the account flagged current in the database, so a login stored earlier is
		// available as soon as the module is built.
		loadCurrentUserAccount();
	}

	@Override
	public void becomeActive() {
		// Reads the account through the BizLayer singleton rather than this field; the access
		// token serves as the push user id, and binding is skipped when nobody is logged in.
		if (BizLayer.getInstance().getUserModule().getCurrentAccount() != null) {
			PushHelper.userId = BizLayer.getInstance().getUserModule().getCurrentAccount().getAccessToken();
			PushHelper.bindPushIdToServer();
		}
	}

	public void login(String account, String password, Context sender, LoginHandler loginHandler) {
		// Failure alerts are turned off for login, and the account and password are stored on the
		// handler before the request starts.
		loginHandler.setPreventFailtureAlert(true);
		loginHandler.setAccount(account);
		loginHandler.setPassword(password);
		YaltaRestClient.getInstance().login(sender, loginHandler, account, password);
	}

	public void getMyInfo(Context sender, MyInfoHandler myInfoHanlder) {
		YaltaRestClient.getInstance().getMyInfo(myInfoHanlder, sender);
	}

	public void registerDoctorpPhonenumber(String phoneNumber, Context sender,
			RegisterDoctorPhoneNumberHandler registerHandler) {
		YaltaRestClient.getInstance().registerDoctorPhone(sender, registerHandler, phoneNumber);
	}

	public void getRegCode(String phoneNumber, String appId, Context sender,
			RegisterDoctorPhoneNumberHandler registerHandler) {
		// This overload keeps failure alerts shown by passing false for preventFailAlert.
		getRegCode(phoneNumber, appId, false, sender, registerHandler);
	}

	public void getRegCode(String phoneNumber, String appId, boolean preventFailAlert, Context sender,
			RegisterDoctorPhoneNumberHandler registerHandler) {
		registerHandler.setPreventFailtureAlert(preventFailAlert);
		YaltaRestClient.getInstance().getRegCode(sender, registerHandler, phoneNumber, appId);
	}

	public void registerDoctorAccount(String username, String password, String validateCode, Context sender,
			RegisterDoctorAccountHandler registerHandler) {
		YaltaRestClient.getInstance().register(sender, registerHandler, username, password, validateCode);
	}

	public void getMyTeamInfo(Context sender, MyTeamInfoHandler myTeamInfoHanlder) {
		YaltaRestClient.getInstance().getMyTeamInfo(myTeamInfoHanlder, sender);
	}

	public void applyJoinTeam(String accessToken, Context sender, SimpleHttpResponseHandler registerHandler) {
		YaltaRestClient.getInstance().applyJoinTeam(registerHandler, sender, accessToken);
	}

	/**
	 * Makes sure a user row, an account row linked to it, a configuration row and a doctor row
	 * exist for the access token, inserting only what is missing, and returns the account; a
	 * second call with the same token finds the user row again instead of inserting a new one.
	 */
	public UserAccountEntity createOrUpdateUserAccount(String accessToken) {
		UserAccountEntity result;
		UserEntity userEntity = createOrUpdateUser(accessToken);
		// Checked only when assertions are enabled; createOrUpdateUser returns either a found or a
		// newly inserted row, never null.
		assert userEntity != null;
		result = userEntity.getAccount();
		if (userEntity.getAccount() == null) {
			result = new UserAccountEntity();
			result.setUser(userEntity);
			daoSession().getUserAccountEntityDao().insert(result);
			userEntity.setAccount(result);
		}
		if (result.getConfiguration() == null) {
			AccountConfigurationEntity accountConfigurationEntity = new AccountConfigurationEntity();
			daoSession().getAccountConfigurationEntityDao().insert(accountConfigurationEntity);
			result.setConfiguration(accountConfigurationEntity);
		}
		if (userEntity.getDoctor() == null) {
			DoctorEntity doctor = new DoctorEntity();
			// The doctor id is the access token, the same value createOrUpdateUser stores as the
			// user id.
			doctor.setDoctorId(accessToken);
			daoSession().getDoctorEntityDao().insert(doctor);
			userEntity.setDoctor(doctor);
			// Persists the user row with its new doctor link, and with any account link set
			// earlier in this call.
			daoSession().getUserEntityDao().update(userEntity);
		}
		return result;
	}

	public boolean isMySelf(UserEntity user) {
		// Compares user ids; throws NullPointerException if no current account is loaded or the
		// given user has no id.
		return user.getUserId().equals(currentAccount.getUser().getUserId());
	}

	public UserEntity createOrUpdateUser(String accessToken) {
		UserEntity userEntity;
		// Matches rows whose user id equals the access token; if several match, the first one in
		// the list is used.
		List<UserEntity> userList = daoSession().getUserEntityDao().queryBuilder()
				.where(UserEntityDao.Properties.UserId.eq(accessToken)).list();
		if (userList.size() > 0) {
			userEntity = userList.get(0);
		} else {
			// A new user takes the token as its user id, display name and chat id alike.
			userEntity = new UserEntity();
			userEntity.setUserId(accessToken);
			userEntity.setName(accessToken);
			userEntity.setUserIdForChat(accessToken);
			daoSession().getUserEntityDao().insert(userEntity);
		}
		return userEntity;
	}

	public UserEntity createOrUpdateUserByUserIdForChat(String userIdForChat) {
		UserEntity userEntity;
		List<UserEntity> userList = daoSession().getUserEntityDao().queryBuilder()
				.where(UserEntityDao.Properties.UserIdForChat.eq(userIdForChat)).list();
		if (userList.size() > 0) {
			userEntity = userList.get(0);
		} else {
			userEntity = new UserEntity();
			userEntity.setUserIdForChat(userIdForChat);
			daoSession().getUserEntityDao().insert(userEntity);
		}
		return userEntity;
	}

	public UserAccountEntity getCurrentAccount() {
		return currentAccount;
	}

	public void setCurrentAccount(UserAccountEntity currentAccount) {
		this.currentAccount = currentAccount;
	}

	public void trypassword(String password, String account, Context sender,
			TryPasswordHandler tryPasswordHandler) {
		YaltaRestClient.getInstance().trypassword(sender, tryPasswordHandler, password, account);
	}

	public void getProvinceInfo(Context sender, BaseHttpResponseHandler provinceHandler) {
		YaltaRestClient.getInstance().getProvinceInfo(sender, provinceHandler);
	}

	public void getCityInfo(String provinceId, Context sender, BaseHttpResponseHandler cityHandler) {
		YaltaRestClient.getInstance().getCity(provinceId, sender, cityHandler);
	}

	public void getHospital(String key, Context sender, BaseHttpResponseHandler handler) {
		YaltaRestClient.getInstance().getHospital(key, sender, handler);
	}

	public void getTitle(Context sender, BaseHttpResponseHandler titleHanlder) {
		YaltaRestClient.getInstance().getTitleList(sender, titleHanlder);
	}

	public void getDepartment(Context sender, BaseHttpResponseHandler handler) {
		YaltaRestClient.getInstance().getDepartment(sender, handler);
	}

	public void getCareerData(Context sender, BaseHttpResponseHandler careerHandler) {
		YaltaRestClient.getInstance().getCareer(sender, careerHandler);
	}

	/**
	 * Numeric user type codes; no type 2 is defined here.
	 */
	public static final int USER_TYPE_PATIENT = 1;
	public static final int USER_TYPE_DOCTOR = 3;

	public void uploadMoreInfo(String accessToken, String headPicToken, String rank, String hosptial, String hosptials,
			String titles, String departs, String RealName, File avatarFileByCrop,
			File backPartBitmapFileByCrop, BaseHttpResponseHandler handler, Context sender)
			throws FileNotFoundException {
		// FileNotFoundException from the client upload is passed on to the caller unchanged.
		YaltaRestClient.getInstance().uploadMoreData(accessToken, headPicToken, rank, hosptial, hosptials, titles,
				departs, RealName, avatarFileByCrop, backPartBitmapFileByCrop, handler, sender);
	}

	public void modifySpecial(String newmessage, String accessToken, Context sender,
			BaseHttpResponseHandler specialHanlder) {
		YaltaRestClient.getInstance().modifySpecial(newmessage, accessToken, sender, specialHanlder);
	}

	public void addFeedback(String string1, String string2, Context sender,
			BaseHttpResponseHandler feedbackHandler) {
		YaltaRestClient.getInstance().addFeedback(string1, string2, sender, feedbackHandler);

	}

	public void getDoctorHome(Context sender, String doctor, BaseHttpResponseHandler doctorHandler) {
		YaltaRestClient.getInstance().getDoctorHome(doctor, sender, doctorHandler);
	}

	/**
	 * 根据手机号码获取密码
	 * */
	public void getPwdFromPhone(String phoneNumber, Context sender,
			BaseHttpResponseHandler getPwdHandler) {
		YaltaRestClient.getInstance().getPWDFromPhone(sender, getPwdHandler, phoneNumber);
	}

	/**
	 * 根据手机获取验证码来重置密码
	 */
	public void sendVerifyCodeForResetPassword(String phone, Context sender,
			BaseHttpResponseHandler getPwdHandler) {
		YaltaRestClient.getInstance().sendVerifyCodeForResetPassword(sender, getPwdHandler, phone);
	}

	/**
	 * 设置新密码
	 */
	public void setNewPwd(String pwd, String appId, Context sender,
			BaseHttpResponseHandler setPwdHandler) {
		YaltaRestClient.getInstance().reSetPwd(sender, setPwdHandler, pwd, appId);
	}

	public void resetPasswordWithVerifyCode(String pwd, String appId, String phoneNumber,
			String validateCode, Context sender, BaseHttpResponseHandler setPwdHandler) {
		YaltaRestClient.getInstance().resetPasswordWithVerifyCode(sender, setPwdHandler, pwd, appId,
				phoneNumber, validateCode);
	}

	public void checkVerifyCodeIsValid(String mobile, String code, VerfyCodeType codeType,
			Context sender, BaseHttpResponseHandler handler) {
		// Sends the enum ordinal, so none is 0, register is 1 and reset password is 2; reordering
		// the VerfyCodeType constants changes what the server receives.
		YaltaRestClient.getInstance().checkVerifyCodeIsValid(sender, handler, mobile, code,
				codeType.ordinal());
	}

	public void getDoctorCompleteinfo(Context sender, GetDoctorCompleteHandler getDoctorCompleteHanlder) {
		YaltaRestClient.getInstance().getDoctorCompleteinfo(sender, getDoctorCompleteHanlder);
	}

	/**
	 * 注销登录
	 * */
	public void logOff(Context sender, BaseHttpResponseHandler commonHanlderByEntityType) {
		YaltaRestClient.getInstance().userLogOff(sender, commonHanlderByEntityType);
	}

	/**
	 * Notification mode codes that setNotifyStatus sends as decimal strings.
	 */
	public static final int NOTIFY_TYPE_SILENT = 1;// 静音
	public static final int NOTIFY_TYPE_BOTH = 2;// 手机 震动 和铃声中
	public static final int NOTIFY_TYPE_SOUND = 3;// 铃声
	public static final int NOTIFY_TYPE_VIBRATE = 4;// 震动

	public void setNotifyStatus(String accessToken, Context sender, boolean myTaskIsChecked,
			boolean myTeamTaskIsChecked, boolean shakeIsChecked, boolean soundIsChecked,
			BaseHttpResponseHandler handler) {
		String notiType;
		// Maps the two toggles to one mode: both on gives 2, sound only 3, vibrate only 4, neither
		// 1; for example shake false and sound true yields "3".
		if (shakeIsChecked && soundIsChecked) {
			notiType = NOTIFY_TYPE_BOTH + "";
		} else if (!shakeIsChecked && soundIsChecked) {
			notiType = NOTIFY_TYPE_SOUND + "";
		} else if (shakeIsChecked && !soundIsChecked) {
			notiType = NOTIFY_TYPE_VIBRATE + "";
		} else {
			notiType = NOTIFY_TYPE_SILENT + "";
		}

		// Both task flags are sent as "1" for checked and "0" for unchecked.
		String isOwn = myTaskIsChecked ? "1" : "0";
		String teamTask = myTeamTaskIsChecked ? "1" : "0";
		YaltaRestClient.getInstance().setNotifyStatus(accessToken, sender, handler, isOwn, teamTask,
				notiType);
	}

	/**
	 * 获得提醒设置
	 */
	public void getNotifySetting(Context sender, String accessToken,
			BaseHttpResponseHandler notifySettingHandler) {
		YaltaRestClient.getInstance().getNotifySetting(sender, notifySettingHandler, accessToken);

	}

	/**
	 * 获取医院信息
	 * 
	 * @param areaId
	 *            医院所属地区ID
	 * @param cityId
	 *            医院所在城市ID
	 * */
	public void getHospital(String areaId, String cityId, Context sender,
			BaseHttpResponseHandler handler) {
		YaltaRestClient.getInstance().getHospital(areaId, cityId, sender, handler);
	}

	/**
	 * 绑定百度推送
	 * @param baid
	 *            百度推送AppId
	 * @param buid
	 *            百度推送userId
	 * */
	public void bindPushInfo(String baid, String buid, String bcid, Context sender,
			SimpleHttpResponseHandler commonHanlderByEntityType) {
		// Failure alerts are turned off for push binding.
		commonHanlderByEntityType.setPreventFailtureAlert(true);
		YaltaRestClient.getInstance().bindPushInfo(sender, commonHanlderByEntityType, baid, buid,
				bcid);
	}

	/**
	 * 读取当前登录的用户
	 */
	public void loadCurrentUserAccount() {
		// Only the first account flagged current is used; if none is flagged, currentAccount keeps
		// its previous value instead of being set to null.
		List<UserAccountEntity> list = daoSession().getUserAccountEntityDao().queryBuilder()
				.where(UserAccountEntityDao.Properties.IsCurAccount.eq(true)).list();
		if (list.size() > 0) {
			currentAccount = list.get(0);
		}
	}

	public void logout() {
		// The push service is stopped first, and the current flag is written back as false, so the
		// next loadCurrentUserAccount does not restore this account.
		YaltaPushService.actionStop(ContextUtil.getInstance());
		if (currentAccount != null) {
			currentAccount.setIsCurAccount(false);
			DBLayer.getInstance().getDaoSession().getUserAccountEntityDao().update(currentAccount);
			currentAccount = null;
		}
	}

	/**
	 * 获得提醒设置
	 * */
	public void getNotifyStatus(Context sender, UpdateNotifySettingHandler notiSettingHandler) {
		// Unlike getNotifySetting, this request carries no access token.
		YaltaRestClient.getInstance().getNotifySetting(sender, notiSettingHandler);
	}

	/**
	 * 设置提醒设置
	 * */
	public void updateNotifyStatus(Boolean isOwn, Boolean teamTask, Boolean soundOpen,
			Boolean vibratorOpen, Context sender,
			SimpleHttpResponseHandler commonHanlderByEntityType) {
		// Sends the four Boolean flags as they are, unlike setNotifyStatus, which turns them into
		// "1"/"0" strings and a mode code.
		YaltaRestClient.getInstance().setNotifyStatus(sender, commonHanlderByEntityType, isOwn,
				teamTask, soundOpen, vibratorOpen);
	}

	/**
	 * 加载邀请码
	 * */
	public void loadInviteCode(Context sender, LoadInviteCodeHandler loadInviteCodeHandler) {
		YaltaRestClient.getInstance().loadInviteCode(sender, loadInviteCodeHandler);
	}

	/**
	 * 填写邀请码
	 * */
	public void enterInviteCode(String yaltaId, Context sender,
			BaseHttpResponseHandler enterInviteCodeHanlder) {
		YaltaRestClient.getInstance().enterInviteCode(sender, enterInviteCodeHanlder, yaltaId);
	}

	/**
	 * 邀请鸭塔帮朋友时候的提示
	 * */
	public void loadShareHint(Context sender, LoadShareHintHandler loadShareHintHandler) {
		YaltaRestClient.getInstance().loadShareHint(sender, loadShareHintHandler);
	}

	/**
	 * 检查新版本
	 * */
	public void checkNewVersion(Context sender, CheckNewVerionHandler upVerionHandler) {
		YaltaRestClient.getInstance().checkNewVersion(sender, upVerionHandler);
	}
	
	public void getRegisterCodeNew(String mobile,Context sender,BaseHttpResponseHandler handler){
		// Failure alerts are turned off for this registration code request.
		handler.setPreventFailtureAlert(true);
		YaltaRestClient.getInstance().getRegisterCodeNew(sender,handler,mobile);
	}
}
