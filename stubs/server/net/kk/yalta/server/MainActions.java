package net.kk.yalta.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * Actions of the main version's start, login, tabs, consultations and chat, referrals, case
 * library and settings in the server stand-in. A doctor logs in with the SMS code the stand-in
 * keeps (read by {@link #smsCode}); his accesstoken then names his row of {@link #ACCOUNTS}.
 * What other apps make (the patients' questions and their first message, the assistant's
 * messages, other doctors, duty rosters, departments, transfer reasons, advice kinds, system
 * phrases, banners, the invitation) is seeded by tests into the tables named here; the rest comes
 * from the app's own actions.
 */
public class MainActions {

	public static final String ACCOUNTS = "accounts", ASKS = "asks", CHATS = "chats", PHRASES = "phrases",
			SYSTEM_PHRASES = "systemphrases", REASONS = "transferreasons", TRANSFERS = "transfers",
			REPORTS = "reports", DUTIES = "duties", REFERRALS = "referrals",
			FAVORITES = "favorites", ADVICE_TYPES = "advicetypes", ADVICES = "advices", BANNERS = "banners",
			INVITES = "invites", ASSISTANTS = "assistants", ASSISTANT_MESSAGES = "assistantmessages",
			HOSPITAL_APPLIES = "hospitalapplies";

	/** Departments {name}: the older version's table, whose ask.getdeptlist both versions read. */
	public static final String DEPARTMENTS = "dept";

	/** Doctor status: certified, waiting for review, profile to complete. */
	public static final int CERTIFIED = 1, IN_REVIEW = 2, INCOMPLETE = 3;

	/** Question status: open to all, taken, the patient added, answered, report sent. */
	public static final int OPEN = 1, TAKEN = 3, PATIENT_ADDED = 4, ANSWERED = 5, REPORTED = 7;

	/** Codes: taken by another doctor / already or not yet done; login no longer valid. */
	public static final int CODE_STATE = 3, CODE_LOGIN = 4;

	/** The transfer reason whose text the doctor writes himself. */
	public static final int CUSTOM_REASON = 255;

	private static final String[] KINDS = { "疾病", "用药", "检查", "手术" };
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(YaltaServer server) {
		Store store = server.store;
		// start and login
		server.register("account.getlogincode", request -> sendCode(store, request.param("mobile")));
		server.register("account.login", request -> login(store, request));
		server.register("invite.getinfo", request -> YaltaServer.ok(first(store, INVITES)));
		server.register("explore.top", request -> YaltaServer.ok(rows(store, BANNERS, row -> true)));
		mine(server, "base.bindpushinfo", (me, request) -> {
			for (String key : new String[] { "baid", "buid", "bcid" }) {
				me.addProperty(key, request.param(key));
			}
			return YaltaServer.ok(JsonNull.INSTANCE);
		});
		mine(server, "base.signout", (me, request) -> {
			store.put("token:" + request.param("accesstoken"), null);
			return msg(YaltaServer.ok(JsonNull.INSTANCE), "已退出登录");
		});
		// profile
		mine(server, "user.getinfo", (me, request) -> YaltaServer.ok(me));
		mine(server, "doctor.getcompletedbaseinfo", (me, request) -> YaltaServer.ok(baseInfo(me)));
		mine(server, "doctor.completeuserinfo", (me, request) -> completeInfo(me, request));
		mine(server, "doctor.updatedoctorresume", (me, request) -> {
			me.addProperty("introducetext", request.param("resume"));
			return msg(YaltaServer.ok(JsonNull.INSTANCE), "个人简介已保存");
		});
		mine(server, "doctor.adddoctorapply", (me, request) -> {
			JsonObject apply = new JsonObject();
			apply.addProperty("doctorid", id(me));
			apply.addProperty("phone", request.param("phone"));
			store.insert(HOSPITAL_APPLIES, apply);
			return msg(YaltaServer.ok(JsonNull.INSTANCE), "申请已提交，客服将与您联系");
		});
		// consultations and chat
		mine(server, "ask.getuserlist", (me, request) -> patientsOf(store, me, request));
		mine(server, "ask.gettasklistnew", (me, request) -> openQuestions(store, request));
		mine(server, "ask.getasklist", (me, request) -> asksOf(store, me, request));
		mine(server, "ask.setchatinforead", (me, request) -> {
			JsonObject ask = ask(store, request.param("id"));
			if (ask != null && isMine(ask, me)) {
				ask.addProperty("unread", 0);
			}
			return YaltaServer.ok(JsonNull.INSTANCE);
		});
		mine(server, "ask.getinfo", (me, request) -> chat(store, me, request.param("id")));
		mine(server, "ask.acceptnew", (me, request) -> accept(store, me, request.param("id")));
		mine(server, "ask.addreply", (me, request) -> reply(server, me, request));
		mine(server, "commonphrase.getlist", (me, request) -> phrases(store, me));
		mine(server, "commonphrase.add", (me, request) -> savePhrase(store, me, null, request.param("content")));
		mine(server, "commonphrase.edit", (me, request) -> savePhrase(store, me, request.param("id"), request.param("content")));
		mine(server, "commonphrase.delete", (me, request) -> {
			JsonObject phrase = store.find(PHRASES, number(request.param("id")));
			if (phrase == null || num(phrase, "doctorid") != id(me)) {
				return YaltaServer.error(YaltaServer.CODE_ERROR, "常用语不存在");
			}
			store.remove(PHRASES, id(phrase));
			return msg(YaltaServer.ok(JsonNull.INSTANCE), "删除成功");
		});
		mine(server, "ask.gettransferreason", (me, request) -> {
			JsonArray reasons = rows(store, REASONS, row -> true);
			JsonObject custom = new JsonObject();
			custom.addProperty("id", CUSTOM_REASON);
			custom.addProperty("name", "其他原因");
			reasons.add(custom);
			return YaltaServer.ok(reasons);
		});
		mine(server, "ask.transfer", (me, request) -> transfer(store, me, request));
		mine(server, "assistant.info", (me, request) -> {
			JsonObject data = new JsonObject();
			data.add("doctorinfo", person(me));
			data.add("assistantinfo", first(store, ASSISTANTS));
			data.add("list", rows(store, ASSISTANT_MESSAGES, row -> true));
			return YaltaServer.ok(data);
		});
		// analysis reports
		mine(server, "askanalysis.getinfo", (me, request) -> reportForm(store, me, request.param("id")));
		mine(server, "askanalysis.save", (me, request) -> saveReport(store, me, request, false));
		mine(server, "askanalysis.submit", (me, request) -> saveReport(store, me, request, true));
		mine(server, "ask.getreportinfo", (me, request) -> {
			JsonObject report = report(store, number(request.param("id")));
			if (report == null) {
				return YaltaServer.error(YaltaServer.CODE_ERROR, "分析报告不存在");
			}
			JsonObject data = new JsonObject();
			data.add("datalist", reportKinds(report));
			data.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(report.get("time").getAsLong())));
			data.addProperty("addremarks", str(report, "addremark"));
			return YaltaServer.ok(data);
		});
		// line referral
		mine(server, "doctor.search", (me, request) -> {
			String key = nonNull(request.param("key"));
			boolean ncds = "1".equals(request.param("isncds"));
			JsonArray doctors = new JsonArray();
			for (JsonObject doctor : page(matching(store, ACCOUNTS, doctor -> id(doctor) != id(me) && num(doctor, "status") == CERTIFIED
					&& str(doctor, "name").contains(key) && (!ncds || flag(doctor, "isncds"))), request, "pagesize")) {
				doctors.add(doctorRow(doctor));
			}
			return YaltaServer.ok(doctors);
		});
		mine(server, "duty.getlist", (me, request) -> YaltaServer.ok(
				rows(store, DUTIES, duty -> num(duty, "doctorid") == number(request.param("doctorid")))));
		mine(server, "duty.getinfo", (me, request) -> YaltaServer.ok(
				dutyOf(store, number(request.param("doctorid")), request.param("date"))));
		mine(server, "referral.submit", (me, request) -> referral(store, me, request));
		// case library, solutions, doctors
		mine(server, "asklibrary.index", (me, request) -> {
			int count = number(request.param("querycount"));
			JsonObject data = new JsonObject();
			data.add("myaskdata", caseList(store, cases(store, ask -> isMine(ask, me)), 1, count));
			data.add("otheraskdata", caseList(store, cases(store, ask -> !isMine(ask, me)), 1, count));
			return YaltaServer.ok(data);
		});
		mine(server, "asklibrary.getlist", (me, request) -> YaltaServer.ok(caseList(store,
				cases(store, ask -> isMine(ask, me) == "0".equals(request.param("type"))),
				number(request.param("pageindex")), number(request.param("pagesize")))));
		server.register("asklibrary.search", request -> YaltaServer.ok(caseList(store,
				cases(store, ask -> str(ask, "description").contains(nonNull(request.param("key")))),
				number(request.param("pageindex")), number(request.param("pagesize")))));
		mine(server, "case.getinfo", (me, request) -> caseDetail(store, me, request.param("askid")));
		mine(server, "case.getchatlist", (me, request) -> {
			JsonArray chatlist = new JsonArray();
			for (JsonObject chat : chats(store, number(request.param("askid")))) {
				if (num(chat, "type") == 1) {
					chatlist.add(historyItem(chat));
				}
			}
			JsonObject data = new JsonObject();
			data.add("chatlist", chatlist);
			return YaltaServer.ok(data);
		});
		server.register("case.getlist", request -> {
			String key = nonNull(request.param("key"));
			List<JsonObject> solved = cases(store, ask -> num(ask, "doctorid") == number(request.param("userid"))
					&& str(ask, "description").contains(key));
			JsonObject data = caseList(store, solved, number(request.param("pageindex")), number(request.param("pagesize")));
			data.addProperty("iscontinue", number(request.param("pageindex")) * number(request.param("pagesize")) < solved.size());
			return YaltaServer.ok(data);
		});
		mine(server, "mydoctor.getinfo", (me, request) -> {
			JsonObject doctor = store.find(ACCOUNTS, number(request.param("id")));
			return doctor == null ? YaltaServer.error(YaltaServer.CODE_ERROR, "医生不存在")
					: YaltaServer.ok(doctorDetail(store, me, doctor));
		});
		mine(server, "ask.addfavorite", (me, request) -> favorite(store, me, "case", request.param("id"), true));
		mine(server, "ask.cancelfavorite", (me, request) -> favorite(store, me, "case", request.param("id"), false));
		mine(server, "ask.adddoctorfavorite", (me, request) -> favorite(store, me, "doctor", request.param("id"), true));
		mine(server, "ask.canceldoctorfavorite", (me, request) -> favorite(store, me, "doctor", request.param("id"), false));
		mine(server, "favorite.getindexlist", (me, request) -> favorites(store, me));
		server.register("doctor.getadvicetype", request -> YaltaServer.ok(rows(store, ADVICE_TYPES, row -> true)));
		mine(server, "doctor.adddoctoradvice", (me, request) -> advise(store, me, request));
	}

	/** The SMS code last sent to this mobile, as the doctor reads it on his phone. */
	public static String smsCode(Store store, String mobile) {
		return store.value("sms:" + mobile);
	}

	/** A doctor's account as the login makes it, with this status. */
	public static JsonObject account(Store store, String mobile, int status) {
		JsonObject account = new JsonObject();
		account.addProperty("mobile", mobile);
		account.addProperty("status", status);
		for (String text : new String[] { "name", "levelname", "title", "hospital", "dept", "deptphone", "province",
				"city", "introducetext", "certificatecode" }) {
			account.addProperty(text, "");
		}
		account.addProperty("isfamily", false);
		account.addProperty("isonline", true);
		account.add("otherhospitallist", new JsonArray());
		account.add("everhospitaldeptlist", new JsonArray());
		store.insert(ACCOUNTS, account);
		account.addProperty("userid", id(account));
		return account;
	}

	/** A new accesstoken of this account. */
	public static String token(Store store, JsonObject account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		store.put("token:" + token, String.valueOf(id(account)));
		return token;
	}

	/**
	 * A question that a patient asked in the patients' app, with its first message: open to all
	 * doctors (doctorid 0) or asked of one doctor.
	 */
	public static JsonObject ask(Store store, int patientId, String nickname, String description, int doctorId) {
		JsonObject ask = new JsonObject();
		ask.addProperty("userid", patientId);
		ask.addProperty("nickname", nickname);
		ask.addProperty("fmnickname", "");
		ask.addProperty("sex", 1);
		ask.addProperty("age", 30);
		ask.addProperty("deptname", "内科");
		ask.addProperty("description", description);
		ask.addProperty("time", System.currentTimeMillis());
		ask.addProperty("doctorid", doctorId);
		ask.addProperty("status", doctorId == 0 ? OPEN : TAKEN);
		ask.addProperty("unread", 1);
		ask.add("thanks", new JsonArray());
		store.insert(ASKS, ask);
		JsonObject data = new JsonObject();
		data.addProperty("userid", patientId);
		data.addProperty("usertype", 1);
		data.addProperty("name", nickname);
		data.addProperty("inputtype", 1);
		JsonObject content = new JsonObject();
		content.addProperty("text", description);
		data.add("inputcontent", content);
		chat(store, id(ask), 1, data, 0);
		return ask;
	}

	/**
	 * An action of a logged-in doctor: an unknown accesstoken answers code 4. Where the older
	 * version names the same action (registered before), a token that is none of this version's
	 * goes to its answer.
	 */
	private static void mine(YaltaServer server, String action, BiFunction<JsonObject, YaltaServer.Request, JsonObject> answer) {
		YaltaServer.Action older = server.action(action);
		server.register(action, request -> {
			String id = server.store.value("token:" + request.param("accesstoken"));
			JsonObject me = id == null ? null : server.store.find(ACCOUNTS, Integer.parseInt(id));
			if (me == null && older != null) {
				return older.answer(request);
			}
			return me == null ? YaltaServer.error(CODE_LOGIN, "登录已失效，请重新登录") : answer.apply(me, request);
		});
	}

	private static JsonObject sendCode(Store store, String mobile) {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "请输入正确的手机号");
		}
		store.put("sms:" + mobile, String.format("%06d", RANDOM.nextInt(1000000)));
		return msg(YaltaServer.ok(JsonNull.INSTANCE), "验证码已发送");
	}

	private static JsonObject login(Store store, YaltaServer.Request request) {
		String mobile = request.param("mobile"), code = smsCode(store, mobile);
		if (code == null || !code.equals(request.param("code"))) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "验证码错误");
		}
		store.put("sms:" + mobile, null);
		JsonObject account = null;
		for (JsonElement row : rows(store, ACCOUNTS, row -> mobile.equals(str(row, "mobile")))) {
			account = row.getAsJsonObject();
		}
		if (account == null) {
			account = account(store, mobile, INCOMPLETE);
			account.addProperty("invitecode", request.param("invitecode"));
		}
		JsonObject data = new JsonObject();
		data.addProperty("userid", id(account));
		data.addProperty("nickname", str(account, "name"));
		data.add("avatar", account.get("avator"));
		data.addProperty("mobile", mobile);
		data.addProperty("status", num(account, "status"));
		data.addProperty("isfamily", flag(account, "isfamily"));
		JsonObject answer = msg(YaltaServer.ok(data), "登录成功");
		answer.addProperty("accesstoken", token(store, account));
		return answer;
	}

	private static JsonObject baseInfo(JsonObject me) {
		JsonObject info = new JsonObject();
		info.addProperty("truename", str(me, "name"));
		info.addProperty("title", str(me, "title"));
		info.addProperty("hospitalname", str(me, "hospital"));
		info.addProperty("deptname", str(me, "dept"));
		info.addProperty("deptphone", str(me, "deptphone"));
		return info;
	}

	/** 完善资料: the doctor's name, hospital, title and department, then the review. */
	private static JsonObject completeInfo(JsonObject me, YaltaServer.Request request) {
		String[][] fields = { { "truename", "name" }, { "hospitalname", "hospital" }, { "Jobname", "title" },
				{ "deptname", "dept" }, { "deptphone", "deptphone" } };
		for (String[] field : fields) {
			if (!field[0].equals("deptphone") && nonNull(request.param(field[0])).trim().isEmpty()) {
				return YaltaServer.error(YaltaServer.CODE_ERROR, "资料不完整");
			}
		}
		for (String[] field : fields) {
			me.addProperty(field[1], nonNull(request.param(field[0])));
		}
		me.addProperty("levelname", str(me, "title"));
		me.addProperty("status", IN_REVIEW);
		return msg(YaltaServer.ok(JsonNull.INSTANCE), "信息提交成功，请等待审核");
	}

	/** 我的咨询: one row per patient who asked me, latest first. */
	private static JsonObject patientsOf(Store store, JsonObject me, YaltaServer.Request request) {
		List<JsonObject> latest = new ArrayList<>();
		for (JsonObject ask : newestFirst(store, ask -> isMine(ask, me))) {
			if (latest.stream().noneMatch(row -> num(row, "userid") == num(ask, "userid"))) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "userid", "nickname", "imageurl", "status", "time" }) {
					row.add(key, ask.get(key));
				}
				int unread = 0;
				for (JsonObject other : newestFirst(store, other -> isMine(other, me) && num(other, "userid") == num(ask, "userid"))) {
					unread += num(other, "unread");
				}
				row.addProperty("unread", unread);
				List<JsonObject> chats = chats(store, id(ask));
				JsonObject last = chats.get(chats.size() - 1).getAsJsonObject("data");
				row.addProperty("inputtype", num(last, "inputtype"));
				row.add("statustext", last.has("inputcontent") ? last.getAsJsonObject("inputcontent").get("text") : last.get("title"));
				latest.add(row);
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", latest.size());
		data.add("list", array(page(latest, request, "pagesize")));
		return YaltaServer.ok(data);
	}

	/** 可接问题: open questions, latest first. */
	private static JsonObject openQuestions(Store store, YaltaServer.Request request) {
		List<JsonObject> open = newestFirst(store, ask -> num(ask, "doctorid") == 0 && num(ask, "status") == OPEN);
		JsonArray list = new JsonArray();
		for (JsonObject ask : page(open, request, "querycount")) {
			JsonObject entry = ask.deepCopy();
			entry.addProperty("isself", str(ask, "fmnickname").isEmpty());
			list.add(entry);
		}
		JsonObject data = new JsonObject();
		data.addProperty("total", open.size());
		data.addProperty("current", number(request.param("pageindex")));
		data.add("list", list);
		return serverTime(YaltaServer.ok(data));
	}

	/** 与一个患者的咨询: my questions of this patient, latest first. */
	private static JsonObject asksOf(Store store, JsonObject me, YaltaServer.Request request) {
		List<JsonObject> asks = newestFirst(store, ask -> isMine(ask, me) && num(ask, "userid") == number(request.param("userid")));
		JsonArray list = new JsonArray();
		for (JsonObject ask : page(asks, request, "pagesize")) {
			JsonObject row = ask.deepCopy();
			row.addProperty("caseid", id(ask));
			list.add(row);
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", asks.size());
		data.add("list", list);
		return serverTime(YaltaServer.ok(data));
	}

	private static JsonObject chat(Store store, JsonObject me, String askId) {
		JsonObject ask = ask(store, askId);
		if (ask == null) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "咨询不存在");
		}
		if (num(ask, "doctorid") != 0 && !isMine(ask, me)) {
			return YaltaServer.error(CODE_STATE, "病历已被抢答");
		}
		JsonArray list = new JsonArray();
		boolean replied = false;
		for (JsonObject chat : chats(store, id(ask))) {
			JsonObject item = chat.deepCopy();
			item.add("id", chat.has("refid") ? chat.get("refid") : chat.get("id"));
			list.add(item);
			replied |= num(chat.getAsJsonObject("data"), "usertype") == 3;
		}
		JsonObject user = new JsonObject();
		user.addProperty("id", num(ask, "userid"));
		user.addProperty("gender", num(ask, "sex"));
		user.add("avatar", ask.get("imageurl"));
		user.add("name", ask.get("nickname"));
		JsonObject data = new JsonObject();
		data.addProperty("id", id(ask));
		data.addProperty("reaskid", id(ask));
		data.add("status", ask.get("status"));
		data.add("time", ask.get("time"));
		data.addProperty("servertime", System.currentTimeMillis());
		data.addProperty("isdoctorreplied", replied ? 1 : 0);
		data.add("list", list);
		data.add("userinfo", user);
		data.add("doctorinfo", person(me));
		return YaltaServer.ok(data);
	}

	private static JsonObject accept(Store store, JsonObject me, String askId) {
		JsonObject ask = ask(store, askId);
		if (ask == null) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "问题不存在");
		}
		if (isMine(ask, me)) {
			return msg(YaltaServer.ok(JsonNull.INSTANCE), "您已接单");
		}
		if (num(ask, "doctorid") != 0 || num(ask, "status") != OPEN) {
			return YaltaServer.error(CODE_STATE, "该问题已被其他医生接单");
		}
		ask.addProperty("doctorid", id(me));
		ask.addProperty("status", TAKEN);
		return msg(YaltaServer.ok(JsonNull.INSTANCE), "接单成功");
	}

	/** 回复: text (type 1) or a picture (type 2, the multipart form's file filedata). */
	private static JsonObject reply(YaltaServer server, JsonObject me, YaltaServer.Request request) {
		JsonObject ask = ask(server.store, request.param("id"));
		if (ask == null || !isMine(ask, me)) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "您未接此问题");
		}
		int type = number(request.param("type"));
		JsonObject content = new JsonObject();
		if (type == 2) {
			// the stand-in keeps the picture under the name that stands for the field
			String name = request.param("filedata");
			if (name == null || server.store.file(name) == null) {
				return YaltaServer.error(YaltaServer.CODE_ERROR, "图片不能为空");
			}
			content.addProperty("src", server.url("/files/" + name));
			content.addProperty("size", server.store.file(name).length);
		} else if (nonNull(request.param("content")).trim().isEmpty()) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "消息不能为空");
		} else {
			content.addProperty("text", request.param("content"));
		}
		JsonObject data = person(me);
		data.addProperty("userid", id(me));
		data.addProperty("usertype", 3);
		data.addProperty("inputtype", type);
		data.add("inputcontent", content);
		chat(server.store, id(ask), 1, data, 0);
		if (num(ask, "status") == TAKEN || num(ask, "status") == PATIENT_ADDED) {
			ask.addProperty("status", ANSWERED);
		}
		return msg(YaltaServer.ok(JsonNull.INSTANCE), "回复成功");
	}

	private static JsonObject phrases(Store store, JsonObject me) {
		JsonObject data = new JsonObject();
		data.add("customlist", rows(store, PHRASES, phrase -> num(phrase, "doctorid") == id(me)));
		data.add("defaultlist", rows(store, SYSTEM_PHRASES, phrase -> true));
		return YaltaServer.ok(data);
	}

	private static JsonObject savePhrase(Store store, JsonObject me, String id, String content) {
		if (nonNull(content).trim().isEmpty()) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "内容不能为空");
		}
		JsonObject phrase = id == null ? new JsonObject() : store.find(PHRASES, number(id));
		if (phrase == null || (id != null && num(phrase, "doctorid") != id(me))) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "常用语不存在");
		}
		phrase.addProperty("doctorid", id(me));
		phrase.addProperty("content", content);
		if (id == null) {
			store.insert(PHRASES, phrase);
		}
		return msg(YaltaServer.ok(JsonNull.INSTANCE), "保存成功");
	}

	/** 转诊: the question goes back, open, to the chosen department. */
	private static JsonObject transfer(Store store, JsonObject me, YaltaServer.Request request) {
		JsonObject ask = ask(store, request.param("askid"));
		JsonObject dept = store.find(DEPARTMENTS, number(request.param("deptid")));
		if (ask == null || !isMine(ask, me)) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "您未接此问题");
		}
		if (dept == null || nonNull(request.param("reason")).trim().isEmpty()) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "请选择科室和转诊原因");
		}
		JsonObject transfer = new JsonObject();
		for (String key : new String[] { "askid", "id", "reason", "deptid" }) {
			transfer.addProperty(key.equals("id") ? "reasonid" : key, request.param(key));
		}
		transfer.addProperty("doctorid", id(me));
		store.insert(TRANSFERS, transfer);
		ask.addProperty("doctorid", 0);
		ask.addProperty("status", OPEN);
		ask.add("deptname", dept.get("name"));
		ask.addProperty("isreasked", true);
		return msg(YaltaServer.ok(JsonNull.INSTANCE), "转诊成功");
	}

	/** The report form: the patient, the question, the doctor and the four kinds of entries. */
	private static JsonObject reportForm(Store store, JsonObject me, String askId) {
		JsonObject ask = ask(store, askId);
		if (ask == null || !isMine(ask, me)) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "您未接此问题");
		}
		JsonObject report = report(store, id(ask));
		JsonObject data = new JsonObject();
		for (String key : new String[] { "description", "age", "sex", "userid", "fmnickname", "nickname" }) {
			data.add(key, ask.get(key));
		}
		JsonObject doctor = new JsonObject();
		doctor.addProperty("id", id(me));
		doctor.add("name", me.get("name"));
		doctor.add("imageurl", me.get("avator"));
		JsonArray doctors = new JsonArray();
		doctors.add(doctor);
		data.add("doctor", doctor);
		data.add("doctorlist", doctors);
		data.add("list", reportKinds(report));
		data.addProperty("addremark", report == null ? "" : str(report, "addremark"));
		data.addProperty("issubmit", report != null && flag(report, "issubmit"));
		return YaltaServer.ok(data);
	}

	/** Each kind (1-4) with its entries: the report's, or none. */
	private static JsonArray reportKinds(JsonObject report) {
		JsonArray kinds = new JsonArray();
		for (int type = 1; type <= KINDS.length; type++) {
			JsonObject kind = new JsonObject();
			kind.addProperty("type", type);
			kind.addProperty("name", KINDS[type - 1]);
			kind.addProperty("continuename", "继续添加" + KINDS[type - 1]);
			kind.add("list", new JsonArray());
			if (report != null) {
				for (JsonElement saved : report.getAsJsonObject("report").getAsJsonArray("childlist")) {
					if (num(saved.getAsJsonObject(), "type") == type && saved.getAsJsonObject().get("list").isJsonArray()) {
						kind.add("list", saved.getAsJsonObject().get("list").deepCopy());
					}
				}
			}
			for (JsonElement entry : kind.getAsJsonArray("list")) {
				// as the case pages read it: a disease's severity is its level
				entry.getAsJsonObject().add("level", entry.getAsJsonObject().get("value3"));
			}
			kinds.add(kind);
		}
		return kinds;
	}

	private static JsonObject saveReport(Store store, JsonObject me, YaltaServer.Request request, boolean submit) {
		JsonObject ask = ask(store, request.param("id"));
		if (ask == null || !isMine(ask, me)) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "您未接此问题");
		}
		JsonObject report = report(store, id(ask));
		if (report != null && flag(report, "issubmit")) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "分析报告已发送");
		}
		if (report == null) {
			report = new JsonObject();
			report.addProperty("askid", id(ask));
			store.insert(REPORTS, report);
		}
		JsonObject saved = JsonParser.parseString(request.param("jsondata")).getAsJsonObject();
		report.add("report", saved);
		report.add("addremark", saved.get("addremark"));
		report.addProperty("issubmit", submit);
		report.addProperty("time", System.currentTimeMillis());
		if (submit) {
			ask.addProperty("status", REPORTED);
			ask.addProperty("isreported", true);
			JsonObject data = person(me);
			data.addProperty("usertype", 3);
			data.addProperty("title", "分析报告已发送，点击查看");
			chat(store, id(ask), 4, data, id(ask));
		}
		return msg(YaltaServer.ok(JsonNull.INSTANCE), submit ? "分析报告已发送" : "已保存");
	}

	/** Morning, afternoon and evening of a doctor's day: on duty, and the places left. */
	private static JsonObject dutyOf(Store store, int doctorId, String date) {
		int weekday = LocalDate.parse(date).getDayOfWeek().getValue();
		JsonObject duty = null;
		for (JsonElement row : rows(store, DUTIES, row -> num(row, "doctorid") == doctorId && num(row, "weekday") == weekday && flag(row, "onduty"))) {
			duty = row.getAsJsonObject();
		}
		JsonObject day = new JsonObject();
		String[] slots = { "morning", "afternoon", "evening" };
		for (int slot = 0; slot < slots.length; slot++) {
			int places = duty == null ? 0 : num(duty, slots[slot]), time = slot + 1;
			JsonObject state = new JsonObject();
			state.addProperty("flag", places > 0);
			state.addProperty("n", places - rows(store, REFERRALS, referral -> num(referral, "doctorid") == doctorId
					&& date.equals(str(referral, "servicedate")) && num(referral, "servicetime") == time).size());
			day.add(slots[slot], state);
		}
		return day;
	}

	private static JsonObject referral(Store store, JsonObject me, YaltaServer.Request request) {
		int doctorId = number(request.param("doctorid")), time = number(request.param("servicetime"));
		String date = request.param("servicedate");
		if (number(request.param("patientid")) == 0 || date == null || time < 1 || time > 3) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "请选择患者、医生和就诊时间");
		}
		JsonObject slot = dutyOf(store, doctorId, date).getAsJsonObject(new String[] { "morning", "afternoon", "evening" }[time - 1]);
		if (num(slot, "n") <= 0) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "该时段已约满，请重新选择");
		}
		JsonObject referral = new JsonObject();
		for (String key : new String[] { "patientid", "doctorid", "servicedate", "servicetime", "description" }) {
			referral.addProperty(key, request.param(key));
		}
		referral.addProperty("fromdoctorid", id(me));
		store.insert(REFERRALS, referral);
		return msg(YaltaServer.ok(JsonNull.INSTANCE), "转诊申请已提交");
	}

	/** Questions with a report sent: the case library's cases, latest first. */
	private static List<JsonObject> cases(Store store, Predicate<JsonObject> filter) {
		return newestFirst(store, ask -> flag(ask, "isreported") && filter.test(ask));
	}

	/** A page of cases as the case lists read them, with the count of all. */
	private static JsonObject caseList(Store store, List<JsonObject> cases, int pageIndex, int pageSize) {
		JsonArray list = new JsonArray();
		for (JsonObject ask : cases.subList(Math.min(cases.size(), (pageIndex - 1) * pageSize), Math.min(cases.size(), pageIndex * pageSize))) {
			JsonObject doctor = store.find(ACCOUNTS, num(ask, "doctorid"));
			JsonObject row = new JsonObject();
			row.addProperty("id", id(ask));
			row.add("doctorid", ask.get("doctorid"));
			row.add("name", doctor.get("name"));
			row.add("imageurl", doctor.get("avator"));
			row.add("deptname", ask.get("deptname"));
			row.add("description", ask.get("description"));
			JsonObject report = report(store, id(ask));
			row.add("addremark", report.get("addremark"));
			JsonObject praise = praise(store, id(ask));
			praise.add("list", praise.remove("praiselist"));
			row.add("praisedata", praise);
			row.add("thankdata", thanks(ask));
			list.add(row);
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", cases.size());
		data.add("list", list);
		return data;
	}

	/** 案例详情 */
	private static JsonObject caseDetail(Store store, JsonObject me, String askId) {
		JsonObject ask = ask(store, askId);
		if (ask == null || !flag(ask, "isreported")) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "案例不存在");
		}
		JsonObject doctor = store.find(ACCOUNTS, num(ask, "doctorid")), report = report(store, id(ask));
		JsonObject info = new JsonObject();
		info.addProperty("id", id(doctor));
		info.add("imageurl", doctor.get("avator"));
		info.add("doctorname", doctor.get("name"));
		info.add("hospital", doctor.get("hospital"));
		info.add("dept", doctor.get("dept"));
		info.add("jobtitle", doctor.get("levelname"));
		info.addProperty("score", num(doctor, "score"));
		JsonObject analysis = new JsonObject();
		analysis.addProperty("id", String.valueOf(id(ask)));
		analysis.addProperty("name", "分析报告");
		analysis.addProperty("level", new SimpleDateFormat("yyyy-MM-dd").format(new Date(report.get("time").getAsLong())));
		JsonArray analyses = new JsonArray();
		analyses.add(analysis);
		JsonArray related = new JsonArray();
		for (JsonObject other : cases(store, other -> id(other) != id(ask) && str(other, "deptname").equals(str(ask, "deptname")))) {
			JsonObject otherDoctor = store.find(ACCOUNTS, num(other, "doctorid"));
			JsonObject question = new JsonObject();
			question.addProperty("id", id(other));
			question.add("description", other.get("description"));
			question.add("doctorid", other.get("doctorid"));
			question.add("name", otherDoctor.get("name"));
			question.add("imageurl", otherDoctor.get("avator"));
			related.add(question);
		}
		JsonObject caseData = new JsonObject();
		caseData.addProperty("iscontinue", false);
		caseData.add("list", related);
		JsonObject data = new JsonObject();
		data.add("addremarks", report.get("addremark"));
		data.add("asktime", ask.get("time"));
		data.add("text", ask.get("description"));
		data.add("sex", ask.get("sex"));
		data.add("age", ask.get("age"));
		data.addProperty("isadviced", !rows(store, ADVICES, advice -> num(advice, "askid") == id(ask) && num(advice, "doctorid") == id(me)).isEmpty());
		data.addProperty("isfavourite", isFavorite(store, me, "case", id(ask)));
		data.add("doctorinfo", info);
		data.add("analysisresultdata", reportKinds(report));
		data.add("analysisresultlist", analyses);
		data.add("praisedata", praise(store, id(ask)));
		data.add("thankdata", thanks(ask));
		data.add("casedata", caseData);
		return YaltaServer.ok(data);
	}

	/** 赞同: the doctors who agreed with a case and advised on it. */
	private static JsonObject praise(Store store, int askId) {
		JsonArray doctors = new JsonArray();
		for (JsonElement advice : rows(store, ADVICES, advice -> num(advice, "askid") == askId)) {
			JsonObject doctor = store.find(ACCOUNTS, num(advice.getAsJsonObject(), "doctorid")), praise = new JsonObject();
			praise.addProperty("id", id(doctor));
			praise.add("imageurl", doctor.get("avator"));
			doctors.add(praise);
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", doctors.size());
		data.add("praiselist", doctors);
		return data;
	}

	/** 感谢: the patients' thanks, which the patients' app leaves on the question. */
	private static JsonObject thanks(JsonObject ask) {
		JsonObject data = new JsonObject();
		JsonArray thanks = ask.has("thanks") ? ask.getAsJsonArray("thanks") : new JsonArray();
		data.addProperty("count", thanks.size());
		data.add("list", thanks);
		return data;
	}

	private static JsonObject historyItem(JsonObject chat) {
		JsonObject data = chat.getAsJsonObject("data"), item = new JsonObject();
		item.add("id", chat.get("id"));
		item.add("timestamp", chat.get("time"));
		item.add("userid", data.get("userid"));
		item.add("usertype", data.get("usertype"));
		item.add("name", data.get("name"));
		item.add("avatar", data.get("avatar"));
		item.add("imageurl", data.get("avatar"));
		item.add("type", data.get("inputtype"));
		item.add("content", data.get("inputcontent"));
		return item;
	}

	private static JsonObject doctorDetail(Store store, JsonObject me, JsonObject doctor) {
		JsonObject data = doctor.deepCopy();
		JsonArray hospitals = new JsonArray();
		JsonObject hospital = new JsonObject();
		hospital.add("hospitalName", doctor.get("hospital"));
		hospital.add("deptname", doctor.get("dept"));
		hospitals.add(hospital);
		data.add("hospitallist", hospitals);
		data.add("online", doctor.get("isonline"));
		data.add("otherhospitallist", new JsonArray());
		data.addProperty("isfavorite", isFavorite(store, me, "doctor", id(doctor)));
		data.addProperty("solvedcount", cases(store, ask -> num(ask, "doctorid") == id(doctor)).size());
		data.addProperty("praisecount", rows(store, ADVICES, advice -> num(advice, "doctoruserid") == id(doctor)).size());
		return data;
	}

	/** 收藏 and 取消收藏 of a case or a doctor: code 3 says what already holds. */
	private static JsonObject favorite(Store store, JsonObject me, String kind, String targetId, boolean add) {
		int target = number(targetId);
		if (store.find(kind.equals("case") ? ASKS : ACCOUNTS, target) == null) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "收藏的内容不存在");
		}
		JsonArray held = rows(store, FAVORITES, row -> num(row, "doctorid") == id(me) && kind.equals(str(row, "kind")) && num(row, "targetid") == target);
		if (add == (held.size() > 0)) {
			return YaltaServer.error(CODE_STATE, add ? "已收藏" : "未收藏");
		}
		if (add) {
			JsonObject favorite = new JsonObject();
			favorite.addProperty("doctorid", id(me));
			favorite.addProperty("kind", kind);
			favorite.addProperty("targetid", target);
			store.insert(FAVORITES, favorite);
		} else {
			store.remove(FAVORITES, id(held.get(0).getAsJsonObject()));
		}
		return msg(YaltaServer.ok(JsonNull.INSTANCE), add ? "收藏成功" : "取消收藏");
	}

	private static boolean isFavorite(Store store, JsonObject me, String kind, int target) {
		return !rows(store, FAVORITES, row -> num(row, "doctorid") == id(me) && kind.equals(str(row, "kind")) && num(row, "targetid") == target).isEmpty();
	}

	/** 我关注的: the doctors and the cases I follow. */
	private static JsonObject favorites(Store store, JsonObject me) {
		JsonArray doctors = new JsonArray(), cases = new JsonArray();
		for (JsonElement row : rows(store, FAVORITES, row -> num(row, "doctorid") == id(me))) {
			int target = num(row.getAsJsonObject(), "targetid");
			JsonObject item = new JsonObject();
			item.addProperty("id", target);
			if ("doctor".equals(str(row.getAsJsonObject(), "kind"))) {
				JsonObject doctor = store.find(ACCOUNTS, target);
				item.add("name", doctor.get("name"));
				item.add("imageurl", doctor.get("avator"));
				item.addProperty("description", str(doctor, "hospital") + " " + str(doctor, "dept"));
				doctors.add(item);
			} else {
				JsonObject ask = store.find(ASKS, target), doctor = store.find(ACCOUNTS, num(ask, "doctorid"));
				item.add("name", doctor.get("name"));
				item.add("imageurl", doctor.get("avator"));
				item.add("description", ask.get("description"));
				cases.add(item);
			}
		}
		JsonObject data = new JsonObject();
		data.add("doctorlist", counted(doctors));
		data.add("caselist", counted(cases));
		return YaltaServer.ok(data);
	}

	/** 赞同并建议: one advice a doctor a case, with at least one option. */
	private static JsonObject advise(Store store, JsonObject me, YaltaServer.Request request) {
		int askId = number(request.param("askid"));
		JsonObject ask = store.find(ASKS, askId);
		if (ask == null || !flag(ask, "isreported")) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "案例不存在");
		}
		if (nonNull(request.param("options")).isEmpty()) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "请选择您的建议");
		}
		if (!rows(store, ADVICES, advice -> num(advice, "askid") == askId && num(advice, "doctorid") == id(me)).isEmpty()) {
			return YaltaServer.error(CODE_STATE, "您已表态");
		}
		JsonObject advice = new JsonObject();
		advice.addProperty("askid", askId);
		advice.addProperty("doctorid", id(me));
		advice.addProperty("doctoruserid", number(request.param("doctoruserid")));
		advice.addProperty("options", request.param("options"));
		advice.addProperty("description", request.param("description"));
		store.insert(ADVICES, advice);
		return msg(YaltaServer.ok(JsonNull.INSTANCE), "感谢您的建议");
	}

	private static JsonObject doctorRow(JsonObject doctor) {
		JsonObject row = new JsonObject();
		row.addProperty("id", id(doctor));
		row.add("name", doctor.get("name"));
		row.add("imageurl", doctor.get("avator"));
		row.add("jobtitle", doctor.get("levelname"));
		row.add("deptname", doctor.get("dept"));
		return row;
	}

	private static JsonObject person(JsonObject me) {
		JsonObject person = new JsonObject();
		person.addProperty("id", id(me));
		person.add("name", me.get("name"));
		person.add("avatar", me.get("avator"));
		person.add("title", me.get("levelname"));
		return person;
	}

	private static JsonObject chat(Store store, int askId, int type, JsonObject data, int refId) {
		JsonObject chat = new JsonObject();
		chat.addProperty("askid", askId);
		chat.addProperty("time", System.currentTimeMillis());
		chat.addProperty("type", type);
		chat.add("data", data);
		if (refId != 0) {
			chat.addProperty("refid", refId);
		}
		return store.insert(CHATS, chat);
	}

	private static List<JsonObject> chats(Store store, int askId) {
		return matching(store, CHATS, chat -> num(chat, "askid") == askId);
	}

	private static JsonObject ask(Store store, String id) {
		return store.find(ASKS, number(id));
	}

	private static JsonObject report(Store store, int askId) {
		for (JsonObject report : store.list(REPORTS)) {
			if (num(report, "askid") == askId) {
				return report;
			}
		}
		return null;
	}

	private static boolean isMine(JsonObject ask, JsonObject me) {
		return num(ask, "doctorid") == id(me);
	}

	private static List<JsonObject> newestFirst(Store store, Predicate<JsonObject> filter) {
		List<JsonObject> asks = matching(store, ASKS, filter);
		asks.sort(Comparator.comparingLong((JsonObject ask) -> ask.get("time").getAsLong()).thenComparingInt(MainActions::id).reversed());
		return asks;
	}

	/** Page pageindex (from 1) of rows, the page size read from sizeParam. */
	private static List<JsonObject> page(List<JsonObject> rows, YaltaServer.Request request, String sizeParam) {
		int index = Math.max(1, number(request.param("pageindex"))), size = number(request.param(sizeParam));
		return rows.subList(Math.min(rows.size(), (index - 1) * size), Math.min(rows.size(), index * size));
	}

	private static List<JsonObject> matching(Store store, String table, Predicate<JsonObject> filter) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : store.list(table)) {
			if (filter.test(row)) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static JsonArray rows(Store store, String table, Predicate<JsonObject> filter) {
		return array(matching(store, table, filter));
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		rows.forEach(array::add);
		return array;
	}

	private static JsonObject counted(JsonArray list) {
		JsonObject counted = new JsonObject();
		counted.addProperty("count", list.size());
		counted.add("list", list);
		return counted;
	}

	private static JsonElement first(Store store, String table) {
		List<JsonObject> rows = store.list(table);
		return rows.isEmpty() ? JsonNull.INSTANCE : rows.get(0);
	}

	private static JsonObject serverTime(JsonObject answer) {
		answer.addProperty("servertime", System.currentTimeMillis());
		return answer;
	}

	private static JsonObject msg(JsonObject answer, String msg) {
		answer.addProperty("msg", msg);
		return answer;
	}

	private static int id(JsonObject row) {
		return row.get("id").getAsInt();
	}

	private static int number(String value) {
		return value != null && value.matches("\\d{1,9}") ? Integer.parseInt(value) : 0;
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	private static int num(JsonElement row, String key) {
		JsonElement value = row.getAsJsonObject().get(key);
		return value == null || value.isJsonNull() ? 0 : value.getAsInt();
	}

	private static boolean flag(JsonElement row, String key) {
		JsonElement value = row.getAsJsonObject().get(key);
		return value != null && !value.isJsonNull() && value.getAsBoolean();
	}

	private static String str(JsonElement row, String key) {
		JsonElement value = row.getAsJsonObject().get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}
