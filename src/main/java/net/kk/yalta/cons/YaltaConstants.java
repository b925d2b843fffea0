/*
 * Holds the app's shared static constants: server endpoints chosen once from the
 * isOnlineEnviroment flag, string keys and "group.method" action names exchanged with the server,
 * and integer codes for request, result, source, status and user states. Most members are final,
 * but isOnlineEnviroment, the endpoint strings, MQTT_BROKER_PORT_NUM and isExit are plain mutable
 * statics, so any code in the process can reassign them and every caller then sees the new value.
 */
package net.kk.yalta.cons;

/**
 * 一些 Yalta 相关的常量。
 */
public class YaltaConstants {
	
	/** 判断网络是在线还是内网环境，以到达切换服务器地址的目的    **/
	public static boolean isOnlineEnviroment = true;

	/**
	 * Evaluated once when the class is initialized, using isOnlineEnviroment's value at that
	 * moment; assigning isOnlineEnviroment later does not re-pick this or the other endpoint
	 * fields below, so switching environments means changing the initializer, not the flag at
	 * runtime.
	 */
	public static String KEIV_URL = isOnlineEnviroment ? "http://keiv.api.service.example/v2" :"http://keiv.service-test.example/v1";
	public static String RIO_URL = isOnlineEnviroment ? "http://rio.service.example/v1" :"http://apic.service-test.example/v1";
	
	/**
	 * Holds a bare host with no scheme or port; the port is kept separately in
	 * MQTT_BROKER_PORT_NUM.
	 */
	public static String MQTT_HOST = isOnlineEnviroment ? "203.0.113.10" : "203.0.113.20";
	
	public static String RESOURCE_HOST = isOnlineEnviroment ? "http://rs1.service.example" : "http://resource.service-test.example";

	/**
	 * Not tied to isOnlineEnviroment, so both environments use 1883, the standard unencrypted MQTT
	 * port.
	 */
	public static int MQTT_BROKER_PORT_NUM = 1883;
	
	/**
	 * The string value, not the constant name, is what must match the other side; for example
	 * KEY_DEPARTMENTL_ID is "deptid" and KEY_TITLE_ID is "jobtitle", so renaming a constant is
	 * harmless but editing a value changes the field used.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_ACTION = "action";
	public static final String KEY_CODE = "code";
	public static final String KEY_KEY = "key";
	public static final String KEY_TIME = "time";
	
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_CAPCHA = "capcha";
	public static final String KEY_DEVICEID = "deviceid";
	public static final String KEY_DEVICENAME = "devicename";
	public static final String KEY_DEVICETYPE = "devicetype";
	public static final String KEY_APPVERSION = "appversion";
	public static final String KEY_PID = "pid";
	public static final String KEY_USERID = "userid";
	
	public static final String KEY_CITY_ID="cityid";
	public static final String KEY_PROVINCE_ID="provinceid";
	public static final String KEY_DEPARTMENTL_ID="deptid";
	public static final String KEY_DEPTTEXT="depttext";
	public static final String KEY_HOSPITAL_ID="hospitalid";
	public static final String KEY_HOSPITAL_TEXT="hospitaltext";
	public static final String KEY_ACCESSTOKEN="accesstoken";
	public static final String KEY_CAREER="career";
	public static final String KEY_CAREERTEXT="careertext";
	public static final String KEY_SPECIALTY="specialty";
	public static final String KEY_DEPARTMENTANME="departmentname";
	public static final String KEY_CAREER_ID="careerid";
	/**
	 * Mixed case, unlike most keys here (KEY_DOCTORID is the other); string keys are compared
	 * case-sensitively, so the capital letter must be kept.
	 */
	public static final String KEY_WAPIMG="wapImg";
	public static final String KEY_TEAMNAME="teamname";
	public static final String KEY_TEAMNOTIFY="teamnotify";
	public static final String KEY_TITLE_ID="jobtitle";
	
	public static final String KEY_TITLE_TEXT="titletext";
	public static final String KEY_CERTURL="certurl";
	public static final String KEY_AVATAR="avatar";
	public static final String KEY_CERT="cert";
	public static final String KEY_AVATARURL="avatarurl";
	public static final String KEY_EXPERIENCE="experience";
	public static final String KEY_DOCTORID= "doctorId";
	public static final String KEY_TRUENAME= "truename";
	public static final String KEY_NAME= "name";
	public static final String KEY_ACCOUNT= "account";
	
	public static final String KEY_STATUS= "status";
	public static final String KEY_USEFULNUM= "usefulnum";
	public static final String KEY_SOLVEDNUM= "solvednum";
	public static final String KEY_SPECIAL= "special";
	public static final String KEY_TASKNOTIFY = "tasknotify";
	public static final String KEY_TASKNUM1 = "tasknum1";
	public static final String KEY_TASKNUM2 = "tasknum2";
	
	public static final String KEY_CONTENT = "content";
	public static final String KEY_LIST = "list";
	public static final String KEY_TITLE= "title";
	public static final String KEY_SRC= "src";
	public static final String KEY_TEXT = "text";
	public static final String KEY_DATA = "data";

	public static final String TAKE_PICTURE_TYPE = "take_picture_type";
	/**
	 * ACTION_GETDEPTLIST here and ACTION_ASKGETDEPTLIST further down hold the same string
	 * "ask.getdeptlist", so both name the same action.
	 */
	public static final String ACTION_BASEREGISTER="base.register";
	public static final String ACTION_GETPROVINCELIST="base.getprovincelist";
	public static final String ACTION_GETHOSPATALlIST="hospital.getlist";
	public static final String ACTION_GETDEPTLIST="ask.getdeptlist";
	public static final String ACTION_GETCAREERLIST="base.getcareerlist";
	public static final String ACTION_GETTITLE="base.gettitlelist";
	public static final String ACTION_DOCTOR_COMPLETEUSERINFO = "doctor.completeuserinfo";

	public static final String ACTION_MODIFYPASSWORD="base.modifypassword";
	public static final String ACTION_BASE_GETPWDCODE = "base.getpwdcode";
	public static final String ACTION_BASE_SETNEWPASSWORD = "base.setnewpassword";
	public static final String ACTION_BASE_ADDFEEDBACK = "base.addfeedback";
	/**
	 * Photo selection codes 1 and 2 and result codes 3 and 4 are all distinct, so they can serve
	 * as case labels in one switch.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	public static final int RESULT_CODE_FROM_PHOTO = 3;
	public static final int RESULT_CODE_FROM_TAKEPICTURE = 4;
	public static final String FROMTYPE = "fromtype";
	/**
	 * The ten FROM_ codes run 4097 to 4105 and then 4112; all are distinct, so any of them can be
	 * compared or switched on together.
	 */
	public static final int FROM_HOSPITAL = 4097;
	public static final int FROM_DEPARTMENT = 4098;
	public static final int FROM_TITLE = 4099;
	public static final int FROM_CAREER = 4100;
	public static final int FROM_AVATAR = 4101;
	public static final int FROM_CER = 4102;
	public static final int FROM_TEAM = 4103;
	public static final int FROM_SPECIAL = 4104;
	public static final int FROM_GETPWD = 4105;
	public static final int FROM_REGISTER = 4112;
	
	
	public static final String ACTION_GETCOMPLETEINFO = "doctor.getcompleteinfo";
	public static final String ACTION_HOMEGETMYFAVORITELIST="home.getmyfavoritelist";
	public static final String ACTION_ASKGETDEPTLIST="ask.getdeptlist";
	public static final String ACTION_ASK_GETDOCTORINDEX="ask.getdoctorindex";
	public static final String ACTION_GETCITYLIST = "base.getcitylist";
	public static final String ACTION_HOME_EDITSPECIALTY="home.editspecialty";

	public static final String YALTA_PACKAGE_NAME = "net.kk.yalta";
	
	/**
	 * Team membership states take the consecutive values 48, 49 and 50, with the
	 * joined-without-agreement state sitting between unjoined and joined.
	 */
	public static final int TYPE_TEAM_UNJOINED = 48;	//加入我的团队
	public static final int TYPE_TEAM_JOINED_WITHOUT_AGREE = 49;
	public static final int TYPE_TEAM_JOINED = 50;	//已加入团队
	
	public static final int DOCTOR_CASE_AND_REVIEW_LIST_ACTIVITY_TYPE_CASE = 0;
	public static final int DOCTOR_CASE_AND_REVIEW_LIST_ACTIVITY_TYPE_REVIEW = 1;
	public static final String TYPE_DOCTORCASEANDREVIEWLISTTYPE = "doctorCaseAndReviewListType";
	
	public static final int TAKE_PICTURE_TYPE_PRODUCTDETAIL = 1793;
	public static final int TAKE_PICTURE_TYPE_UP_TO_SERVER = 1794;
	/**
	 * Request and result codes 256 to 261 are all distinct from one another.
	 */
	public static final int REQUEST_CODE_EDIT = 256;
	public static final int RESULT_CODE_EDIT = 257;
	public static final int RESULT_CODE_SELECTHOSPITAL = 258;
	public static final int RESULT_CODE_SELECTTITLE = 259;
	public static final int RESULT_CODE_SELECTCAREER = 260;
	public static final int RESULT_CODE_SELECTDEPARMENT = 261;
	public static final String SOURCE_EDIT="edit_source";
	public static final int SOURCE_IMPROVE=17;
	public static final int SOURCE_EDIT_USERCENTER=18;
	public static final int RESULT_ADDFAMILY = 36;
	
	public static final int RESULT_IMAGE =32;
	
	public static final int RESULT_ADDFAMILYMEMBER = 37;
	
	//状态
	public static final String STATUS_TYPE = "STATE_TYPE";
	/**
	 * Several STATUS_ values overlap: UPLOADMEDICIALCASE and SEEDOCTOR are both 1, OPERATION and
	 * SETTING both 2, ADDFAMILY and OTHER both 3, so the number alone cannot tell a pair apart and
	 * Java rejects both members of a pair as case labels in the same switch.
	 */
	public static final int STATUS_UPLOADMEDICIALCASE = 0x1;
	public static final int STATUS_OPERATION = 0x2;
	public static final int STATUS_SETTING = 0x2;
	public static final int STATUS_SEEDOCTOR = 0x1;
	public static final int STATUS_ADDFAMILY = 0x3;
	public static final int STATUS_OTHER = 0x3;
	public static final int STATUS_SETTINGFAMILY = 0x4;
	public static final int STATUS_EDITFAMILYMEMBER = 0x5;
	public static final int STATUS_SELECTFAMILYMEMBER = 0x6;
	
	public static final int STATUS_BROWSE_IMAGE = 0x7;
	public static final String DELETE_INDEX = "delete_index";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String RETURN = "return";
	
	/**
	 * Mutable static that starts false; it is a single field shared by every reader and writer in
	 * the process.
	 */
	public static boolean	isExit = false;
	
	public static final String USER_STATUS = "user_status";
	
	/**
	 * User states use 1 to 5, each value distinct.
	 */
	public static final int USER_STATUS_OK = 0X1;
	
	public static final int USER_STATUS_CHECKING = 0X2;
	public static final int USER_STATUS_NOT_THROUNGH = 0X3;
	public static final int USER_STATUS_UNCHECK = 0X4;
	
	public static final int USER_STATUS_FIRST = 0X5;
	
	/**
	 * Notification modes are the strings "1" to "4", not ints, so they must be compared with
	 * equals rather than ==.
	 */
	public static final String NOTIFY_TYPE_ALL_CLOSE = "1";
	
	public static final String NOTIFY_TYPE_ALL_OPEN = "2";
	
	public static final String NOTIFY_TYPE_ONLY_SOUND = "3";
	
	public static final String NOTIFY_TYPE_ONLY_SHACK = "4";
}
