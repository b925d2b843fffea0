/*
 * Maps each action name to a handler that reads and changes the shared store's JSON rows in place.
 * Actions registered through user first look up the account whose accesstoken equals the request's
 * and answer with CODE_AUTH when none matches. The list actions pass their rows through page,
 * which cuts them by pageindex and querycount (20 when querycount is missing).
 */
package net.kk.yalta.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Actions of the older version's layers (biz modules, YaltaRestClient, chat) in the server
 * stand-in. Doctors are "account" rows, patients "patient", consultations "ask" (with their chat,
 * appends, report, evaluation and favourites), teams "team", evaluations "evaluation", chat groups
 * "group" and their messages "chatlog"; the pick lists are "province", "city" (pid), "hospital"
 * (provinceid, cityid), "title", "dept" and "career" rows of {name}. Codes as the app reads them:
 * 1 success, 3 a refused request (its msg is shown), 4 not logged in. The codes sent by SMS are
 * kept as values "code.&lt;mobile&gt;", where a test reads them.
 */
public class OldActions {
	public static final int CODE_REFUSED = 3, CODE_AUTH = 4;
	private static final int PAGE_SIZE = 20;

	private interface UserAction {
		JsonObject answer(YaltaServer.Request request, JsonObject me);
	}

	private final YaltaServer server;
	private final Store store;
	private final Random random = new Random();

	private OldActions(YaltaServer server) {
		this.server = server;
		this.store = server.store;
	}

	static void register(YaltaServer server) {
		new OldActions(server).registerAll();
	}

	private void registerAll() {
		// account
		server.register("base.signin", this::signIn);
		server.register("base.getregcode", this::sendRegisterCode);
		server.register("base.valicode", r -> codeMatches(r) ? ok() : refuse("验证码错误"));
		server.register("base.register", this::registerAccount);
		server.register("base.getpwdcode", this::sendPasswordCode);
		server.register("base.setnewpassword", this::setNewPassword);
		for (String table : new String[] { "province", "title", "career" }) {
			server.register("base.get" + table + "list", r -> pickList(table, row -> true));
		}
		server.register("ask.getdeptlist", r -> pickList("dept", row -> true));
		server.register("base.getcitylist", r -> pickList("city", row -> str(row, "pid").equals(r.param("pid"))));
		server.register("hospital.getlist", r -> pickList("hospital", row -> matches(row, r, "provinceid")
				&& matches(row, r, "cityid") && str(row, "name").contains(value(r, "key"))));
		user("base.signout", (r, me) -> {
			me.remove("accesstoken");
			return ok();
		});
		user("base.modifypassword", (r, me) -> set(me, "password", r.param("password")));
		user("doctor.completeuserinfo", this::completeInfo);
		user("doctor.getcompleteinfo", (r, me) -> YaltaServer.ok(completeInfo(me)));
		user("home.getmyinfo", (r, me) -> YaltaServer.ok(doctor(me)));
		user("home.editspecialty", (r, me) -> set(me, "specialty", r.param("specialty")));
		user("base.getnotifysettings", this::notifySettings);
		user("base.updatenotifysettings", this::updateNotifySettings);
		user("base.bindpushinfo", (r, me) -> {
			for (String key : new String[] { "baid", "buid", "bcid" }) {
				me.addProperty(key, r.param(key));
			}
			return ok();
		});
		user("inviterelation.get", (r, me) -> YaltaServer.ok(object("invitecode", str(me, "invitecode"))));
		user("inviterelation.set", this::enterInviteCode);
		user("inviterelation.share", this::shareHint);
		user("ask.getdoctorindex", this::doctorIndex);
		// teams and doctors
		user("doctor.getmyteam", this::myTeam);
		user("doctorteam.join", (r, me) -> {
			me.addProperty("teamid", r.param("teamid"));
			me.addProperty("isjoin", false);
			return ok();
		});
		user("doctorteam.getlist", (r, me) -> page(teams(me, false), r));
		user("doctorteam.getranklist", (r, me) -> page(teams(me, true), r));
		user("doctorteam.getinfo", (r, me) -> YaltaServer.ok(team(row("team", r.param("id")), me)));
		user("doctorteam.getmemberlist", (r, me) -> page(rows("account", a -> isMember(a, r.param("id")), this::doctor), r));
		user("doctor.getranklist", (r, me) -> {
			List<JsonObject> doctors = rows("account", a -> true, this::doctor);
			doctors.sort((a, b) -> num(a, "rank") - num(b, "rank"));
			return page(doctors, r);
		});
		user("doctor.getinfo", (r, me) -> YaltaServer.ok(doctor(row("account", r.param("id")))));
		user("doctor.getanswerlist", (r, me) -> page(rows("ask", a -> str(a, "pickupdoctorid").equals(r.param("id")), this::answer), r));
		user("doctorteam.gethistoryasklist", (r, me) -> page(rows("ask", a -> str(a, "pickupteamid").equals(r.param("id")), this::answer), r));
		user("doctor.getevaluationlist", (r, me) -> page(rows("evaluation", e -> str(e, "doctorid").equals(r.param("id")), e -> e), r));
		user("doctorteam.getevaluationlist", (r, me) -> page(rows("evaluation", e -> str(e, "teamid").equals(r.param("id")), e -> e), r));
		// patients, tasks and consultations
		user("home.getpatientslist", (r, me) -> page(rows("patient", p -> str(p, "doctorid").equals(id(me))
				&& str(p, "name").contains(value(r, "key")), this::patient), r));
		user("doctorteam.getpatientslist", (r, me) -> page(rows("patient", p -> isMember(row("account", str(p, "doctorid")), r.param("id")), this::patient), r));
		user("home.getpatientsasklist", (r, me) -> page(rows("ask", a -> str(a, "userid").equals(r.param("id")), this::caseItem), r));
		user("ask.gettasklist", (r, me) -> page(rows("ask", a -> isTask(a, me) && flag(a, "isclosed") == "2".equals(r.param("type")), a -> task(a, me)), r));
		user("ask.setchatinforead", (r, me) -> {
			remove(ask(r).getAsJsonArray("unread"), id(me));
			return ok();
		});
		user("ask.getlist", this::askList);
		user("ask.getinfo", (r, me) -> YaltaServer.ok(detail(ask(r), me)));
		user("ask.getdetail", (r, me) -> YaltaServer.ok(detail(ask(r), me)));
		user("ask.accept", this::accept);
		user("ask.addreply", this::addReply);
		user("ask.addreport", this::addReport);
		user("ask.diagnose", (r, me) -> {
			ask(r).add("consultdoctors", array(r.param("doctoridlist")));
			return ok();
		});
		user("ask.searchcase", (r, me) -> page(rows("ask", a -> flag(a, "issolved") && matches(a, r, "deptid")
				&& matches(a, r, "type") && str(a, "text").contains(value(r, "key")), this::document), r));
		user("home.getmyfavoritelist", (r, me) -> page(rows("ask", a -> contains(a.getAsJsonArray("favorites"), id(me)), this::document), r));
		user("ask.addfavorite", (r, me) -> {
			remove(ask(r).getAsJsonArray("favorites"), id(me));
			ask(r).getAsJsonArray("favorites").add(id(me));
			return ok();
		});
		user("ask.cancelfavorite", (r, me) -> {
			remove(ask(r).getAsJsonArray("favorites"), id(me));
			return ok();
		});
		// chat
		user("group.create", this::createGroup);
		server.register("chatlog.add", this::addChatMessage);
		user("chatlog.get", this::chatLog);
		user("base.uploadimage", this::upload);
		user("base.uploadaudio", this::upload);
		user("uploaddescimage", this::upload);
	}

	private void user(String action, UserAction answer) {
		server.register(action, r -> {
			JsonObject me = find("account", a -> str(a, "accesstoken").equals(r.param("accesstoken")) && r.param("accesstoken") != null);
			return me == null ? YaltaServer.error(CODE_AUTH, "当前未登录") : answer.answer(r, me);
		});
	}

	// ---- account

	private JsonObject signIn(YaltaServer.Request r) {
		JsonObject me = find("account", a -> str(a, "account").equals(r.param("account")));
		if (me == null || !str(me, "password").equals(r.param("password"))) {
			return refuse("帐号或密码错误");
		}
		if (!me.has("accesstoken")) {
			me.addProperty("accesstoken", "token" + random.nextInt(Integer.MAX_VALUE));
		}
		JsonObject data = object("userid", id(me));
		data.addProperty("status", num(me, "status"));
		data.addProperty("nickname", str(me, "nickname"));
		data.addProperty("avatar", str(me, "avatarurl"));
		data.addProperty("replynotify", flag(me, "tasknotify"));
		data.addProperty("plannotify", flag(me, "teamnotify"));
		data.addProperty("notifytype", num(me, "notifytype"));
		return withTokens(YaltaServer.ok(data), me);
	}

	private JsonObject withTokens(JsonObject answer, JsonObject me) {
		answer.addProperty("accesstoken", str(me, "accesstoken"));
		answer.addProperty("refreshtoken", "refresh-" + str(me, "accesstoken"));
		return answer;
	}

	/** The SMS: a given code (the app's own captcha) or a new one is kept for the mobile. */
	private String sendCode(YaltaServer.Request r) {
		String code = value(r, "code").isEmpty() ? String.valueOf(1000 + random.nextInt(9000)) : r.param("code");
		store.put("code." + r.param("mobile"), code);
		return code;
	}

	private boolean codeMatches(YaltaServer.Request r) {
		return r.param("code") != null && r.param("code").equals(store.value("code." + r.param("mobile")));
	}

	private JsonObject sendRegisterCode(YaltaServer.Request r) {
		if (find("account", a -> str(a, "account").equals(r.param("mobile"))) != null) {
			return refuse("该手机号已注册");
		}
		sendCode(r);
		return ok();
	}

	private JsonObject registerAccount(YaltaServer.Request r) {
		if (find("account", a -> str(a, "account").equals(r.param("account"))) != null) {
			return refuse("该手机号已注册");
		}
		if (!value(r, "code").isEmpty() && !r.param("code").equals(store.value("code." + r.param("account")))) {
			return refuse("验证码错误");
		}
		JsonObject me = object("account", r.param("account"));
		me.addProperty("password", r.param("password"));
		me.addProperty("nickname", r.param("account"));
		me.addProperty("status", 4);
		me.addProperty("accesstoken", "token" + random.nextInt(Integer.MAX_VALUE));
		store.insert("account", me);
		return withTokens(YaltaServer.ok(object("userid", id(me))), me);
	}

	/** The answer's data is the account's id itself. */
	private JsonObject sendPasswordCode(YaltaServer.Request r) {
		JsonObject me = find("account", a -> str(a, "account").equals(r.param("mobile")));
		if (me == null) {
			return refuse("该手机号未注册");
		}
		sendCode(r);
		JsonObject answer = ok();
		answer.addProperty("data", id(me));
		return answer;
	}

	private JsonObject setNewPassword(YaltaServer.Request r) {
		if (!value(r, "code").isEmpty() && !codeMatches(r)) {
			return refuse("验证码错误");
		}
		JsonObject me = row("account", r.param("userid"));
		return me == null ? refuse("用户不存在") : set(me, "password", r.param("password"));
	}

	private JsonObject completeInfo(YaltaServer.Request r, JsonObject me) {
		String[][] fields = { { "truename", "truename" }, { "provinceid", "provinceid" }, { "cityid", "cityid" },
				{ "hospitalid", "hospitalid" }, { "jobtitle", "titleid" }, { "experience", "careerid" },
				{ "deptid", "deptid" }, { "avatar", "avatar" }, { "cert", "cert" } };
		for (String[] field : fields) {
			if (r.param(field[0]) != null) {
				me.addProperty(field[1], r.param(field[0]));
			}
		}
		me.addProperty("status", 2);
		return ok();
	}

	private JsonObject completeInfo(JsonObject me) {
		JsonObject data = object("truename", str(me, "truename"));
		String[][] lists = { { "province", "province" }, { "city", "city" }, { "hospital", "hospital" },
				{ "dept", "dept" }, { "title", "title" }, { "career", "career" } };
		for (String[] list : lists) {
			data.addProperty(list[0] + "id", str(me, list[0] + "id"));
			data.addProperty(list[0] + "text", name(list[1], str(me, list[0] + "id")));
		}
		data.addProperty("avatarurl", fileUrl(str(me, "avatar")));
		data.addProperty("certurl", fileUrl(str(me, "cert")));
		return data;
	}

	private JsonObject notifySettings(YaltaServer.Request r, JsonObject me) {
		JsonObject settings = object("tasknotify", flag(me, "tasknotify"));
		settings.addProperty("teamnotify", flag(me, "teamnotify"));
		settings.addProperty("notifytype", num(me, "notifytype"));
		JsonObject data = new JsonObject();
		data.add("settings", settings);
		return YaltaServer.ok(data);
	}

	private JsonObject updateNotifySettings(YaltaServer.Request r, JsonObject me) {
		me.addProperty("tasknotify", "1".equals(r.param("tasknotify")));
		me.addProperty("teamnotify", "1".equals(r.param("teamnotify")));
		me.addProperty("notifytype", Integer.parseInt(r.param("notifytype")));
		return ok();
	}

	/** An invite code is another doctor's mobile; it is entered once. */
	private JsonObject enterInviteCode(YaltaServer.Request r, JsonObject me) {
		if (!str(me, "invitecode").isEmpty()) {
			return refuse("已经填写过邀请码");
		}
		if (find("account", a -> a != me && str(a, "account").equals(r.param("invitecode"))) == null) {
			return refuse("邀请码不存在");
		}
		return set(me, "invitecode", r.param("invitecode"));
	}

	private JsonObject shareHint(YaltaServer.Request r, JsonObject me) {
		String text = "我的邀请码是" + str(me, "account");
		JsonObject url = object("desc", text);
		for (String way : new String[] { "copytext", "sms", "weibo", "weixin" }) {
			url.addProperty(way, text);
		}
		url.addProperty("qrcode", server.url("/files/qrcode-" + id(me)));
		JsonObject data = object("status", "1");
		data.add("url", url);
		return YaltaServer.ok(data);
	}

	private JsonObject doctorIndex(YaltaServer.Request r, JsonObject me) {
		int open = 0, closed = 0, notify = 0, teamNotify = 0;
		for (JsonObject ask : store.list("ask")) {
			if (isTask(ask, me)) {
				if (flag(ask, "isclosed")) {
					closed++;
				} else {
					open++;
				}
				notify += contains(ask.getAsJsonArray("unread"), id(me)) ? 1 : 0;
			} else if (isMember(me, str(ask, "pickupteamid")) && contains(ask.getAsJsonArray("unread"), id(me))) {
				teamNotify++;
			}
		}
		JsonObject data = object("tasknum1", String.valueOf(open));
		data.addProperty("tasknum2", String.valueOf(closed));
		data.addProperty("tasknotify", String.valueOf(notify));
		data.addProperty("teamnotify", String.valueOf(teamNotify));
		return YaltaServer.ok(data);
	}

	// ---- teams and doctors

	private JsonObject myTeam(YaltaServer.Request r, JsonObject me) {
		JsonObject row = row("team", str(me, "teamid"));
		JsonObject data = object("isjoin", flag(me, "isjoin"));
		if (row != null) {
			JsonObject info = team(row, me);
			info.addProperty("teamid", id(row));
			data.add("info", info);
		}
		return YaltaServer.ok(data);
	}

	private List<JsonObject> teams(JsonObject me, boolean byRank) {
		List<JsonObject> teams = rows("team", t -> true, t -> team(t, me));
		if (byRank) {
			teams.sort((a, b) -> num(a, "rank") - num(b, "rank"));
		}
		return teams;
	}

	private JsonObject team(JsonObject row, JsonObject me) {
		JsonObject team = row.deepCopy();
		int members = rows("account", a -> isMember(a, id(row)), a -> a).size();
		team.addProperty("membernum", members);
		team.addProperty("specialty", str(row, "speciality"));
		boolean mine = str(me, "teamid").equals(id(row));
		team.addProperty("isjoin", mine && flag(me, "isjoin"));
		int joinStatus = str(me, "teamid").isEmpty() ? 7 : flag(me, "isjoin") ? (mine ? 1 : 2) : (mine ? 3 : 4);
		team.addProperty("joinstatus", joinStatus);
		return team;
	}

	private boolean isMember(JsonObject account, String teamId) {
		return account != null && teamId != null && !teamId.isEmpty() && str(account, "teamid").equals(teamId) && flag(account, "isjoin");
	}

	private JsonObject doctor(JsonObject account) {
		JsonObject doctor = object("id", id(account));
		doctor.addProperty("name", str(account, "truename").isEmpty() ? str(account, "nickname") : str(account, "truename"));
		doctor.addProperty("img", fileUrl(str(account, "avatar")));
		doctor.addProperty("isleader", flag(account, "isleader"));
		doctor.addProperty("title", name("title", str(account, "titleid")));
		doctor.addProperty("career", name("career", str(account, "careerid")));
		doctor.addProperty("hospitalname", name("hospital", str(account, "hospitalid")));
		doctor.addProperty("departmentname", name("dept", str(account, "deptid")));
		doctor.addProperty("special", str(account, "specialty"));
		JsonObject team = isMember(account, str(account, "teamid")) ? row("team", str(account, "teamid")) : null;
		doctor.addProperty("teamid", team == null ? "" : id(team));
		doctor.addProperty("teamname", team == null ? "" : str(team, "name"));
		doctor.addProperty("solvednum", rows("ask", a -> str(a, "pickupdoctorid").equals(id(account)) && flag(a, "issolved"), a -> a).size());
		doctor.addProperty("usefulnum", rows("evaluation", e -> str(e, "doctorid").equals(id(account)) && flag(e, "isuseful"), e -> e).size());
		for (String key : new String[] { "rank", "favoritecount" }) {
			doctor.addProperty(key, num(account, key));
		}
		for (String key : new String[] { "rate", "qrcode", "idcode", "tongji" }) {
			doctor.addProperty(key, str(account, key));
		}
		return doctor;
	}

	// ---- patients, tasks and consultations

	private JsonObject patient(JsonObject row) {
		JsonObject patient = row.deepCopy();
		patient.addProperty("num1", rows("ask", a -> str(a, "userid").equals(id(row)) && num(a, "type") == 2, a -> a).size());
		patient.addProperty("num2", rows("ask", a -> str(a, "userid").equals(id(row)) && num(a, "type") != 2, a -> a).size());
		return patient;
	}

	private boolean isTask(JsonObject ask, JsonObject me) {
		return str(ask, "pickupdoctorid").equals(id(me)) || contains(ask.getAsJsonArray("consultdoctors"), id(me));
	}

	private JsonObject task(JsonObject ask, JsonObject me) {
		JsonObject task = object("id", id(ask));
		task.addProperty("title", str(ask, "text"));
		task.addProperty("inputcontent", str(ask, "text"));
		task.addProperty("notify", contains(ask.getAsJsonArray("unread"), id(me)));
		task.addProperty("date", num(ask, "timestamp"));
		task.addProperty("type", num(ask, "type"));
		task.addProperty("isconsult", num(ask, "chattopicid") != 0);
		task.addProperty("inputtype", 1);
		task.addProperty("isinvited", !str(ask, "pickupdoctorid").equals(id(me)));
		return task;
	}

	/** An ask in the lists of cases: id, text, imglist, date (in seconds, as the lists read it). */
	private JsonObject caseItem(JsonObject ask) {
		JsonObject item = object("id", id(ask));
		item.addProperty("text", str(ask, "text"));
		item.add("imglist", ask.has("imglist") ? ask.get("imglist") : new JsonArray());
		item.addProperty("date", num(ask, "timestamp"));
		return item;
	}

	/** An answered ask in a doctor's or team's history: the case keys and the task keys. */
	private JsonObject answer(JsonObject ask) {
		JsonObject item = caseItem(ask);
		item.addProperty("type", num(ask, "type"));
		item.addProperty("title", str(ask, "text"));
		item.addProperty("inputtype", 1);
		item.add("inputcontent", object("text", str(ask, "text")));
		item.addProperty("favoritenum", ask.getAsJsonArray("favorites") == null ? 0 : ask.getAsJsonArray("favorites").size());
		return item;
	}

	private JsonObject document(JsonObject ask) {
		JsonObject item = caseItem(ask);
		item.addProperty("inputtype", 1);
		item.add("inputcontent", object("text", str(ask, "text")));
		return item;
	}

	/** Newest first; load more (querytype 1) goes on below the id given, a refresh (2) after the time given. */
	private JsonObject askList(YaltaServer.Request r, JsonObject me) {
		List<JsonObject> asks = rows("ask", a -> matches(a, r, "type") && str(a, "text").contains(value(r, "key"))
				&& (!"1".equals(r.param("querytype")) || Integer.parseInt(id(a)) < Integer.parseInt(r.param("id")))
				&& (!"2".equals(r.param("querytype")) || num(a, "timestamp") > Long.parseLong(value(r, "timestamp").isEmpty() ? "0" : r.param("timestamp"))),
				this::caseItem);
		java.util.Collections.reverse(asks);
		JsonObject answer = page(asks, r);
		answer.getAsJsonObject("data").addProperty("unixtime", System.currentTimeMillis() / 1000);
		return answer;
	}

	private JsonObject detail(JsonObject ask, JsonObject me) {
		JsonObject info = object("text", str(ask, "text"));
		info.add("imglist", ask.has("imglist") ? ask.get("imglist") : new JsonArray());
		info.addProperty("date", num(ask, "timestamp"));
		info.addProperty("age", str(ask, "age"));
		info.addProperty("sextype", str(ask, "sextype"));
		info.addProperty("timestamp", num(ask, "timestamp"));
		info.add("append", ask.has("append") ? ask.get("append") : new JsonArray());
		JsonObject detail = object("id", id(ask));
		detail.add("askinfo", info);
		detail.addProperty("userid", str(ask, "userid"));
		detail.addProperty("type", num(ask, "type"));
		for (String key : new String[] { "isclosed", "issolved", "isevaluated" }) {
			detail.addProperty(key, flag(ask, key));
		}
		detail.addProperty("uvatar", str(ask, "uvatar"));
		JsonObject doctor = row("account", str(ask, "pickupdoctorid"));
		detail.addProperty("davatar", doctor == null ? "" : fileUrl(str(doctor, "avatar")));
		detail.addProperty("chattopicid", num(ask, "chattopicid"));
		detail.addProperty("isfav", contains(ask.getAsJsonArray("favorites"), id(me)));
		detail.add("chatinfo", ask.has("chat") ? ask.get("chat") : new JsonArray());
		detail.add("appendchat", ask.has("appendchat") ? ask.get("appendchat") : new JsonArray());
		if (doctor != null) {
			JsonObject team = row("team", str(ask, "pickupteamid"));
			JsonObject pickup = object("ispickup", true);
			pickup.addProperty("isteam", team != null);
			pickup.addProperty("teamname", team == null ? "" : str(team, "name"));
			pickup.addProperty("teamid", team == null ? "" : id(team));
			pickup.addProperty("timestamp", num(ask, "pickuptime"));
			pickup.addProperty("doctorid", id(doctor));
			pickup.addProperty("doctorname", str(doctor(doctor), "name"));
			detail.add("pickupinfo", pickup);
			if (ask.has("report")) {
				detail.add("reportinfo", ask.get("report"));
			}
		}
		if (ask.has("evaluation")) {
			detail.add("evaluationinfo", ask.get("evaluation"));
		}
		return detail;
	}

	private JsonObject accept(YaltaServer.Request r, JsonObject me) {
		JsonObject ask = ask(r);
		if (!str(ask, "pickupdoctorid").isEmpty() && !str(ask, "pickupdoctorid").equals(id(me))) {
			return refuse("该问题已被其他医生接诊");
		}
		ask.addProperty("pickupdoctorid", id(me));
		if (isMember(me, str(me, "teamid"))) {
			ask.addProperty("pickupteamid", str(me, "teamid"));
		}
		ask.addProperty("pickuptime", System.currentTimeMillis() / 1000);
		return ok();
	}

	/** The reply joins the ask's chat; the answer is the reply as stored. */
	private JsonObject addReply(YaltaServer.Request r, JsonObject me) {
		JsonObject ask = ask(r);
		int type = Integer.parseInt(r.param("type"));
		JsonObject content = type == 1 ? object("text", r.param("content")) : object("src", fileUrl(r.param("filedata")));
		if (type == 3) {
			content.addProperty("time", r.param("seconds"));
		}
		JsonObject reply = object("userid", id(me));
		reply.addProperty("usertype", 3);
		reply.addProperty("type", type);
		reply.add("content", content);
		reply.addProperty("timestamp", System.currentTimeMillis() / 1000);
		if (!ask.has("chat")) {
			ask.add("chat", new JsonArray());
		}
		ask.getAsJsonArray("chat").add(reply);
		JsonObject answer = reply.deepCopy();
		answer.addProperty("id", id(ask));
		return YaltaServer.ok(answer);
	}

	private JsonObject addReport(YaltaServer.Request r, JsonObject me) {
		JsonObject ask = ask(r);
		JsonObject report = object("id", String.valueOf(store.insert("report", new JsonObject()).get("id").getAsInt()));
		report.addProperty("isreport", true);
		report.addProperty("sextype", str(ask, "sextype"));
		report.addProperty("age", num(ask, "age"));
		for (String key : new String[] { "description", "result", "advicetype" }) {
			report.addProperty(key, r.param(key));
		}
		report.addProperty("timestamp", System.currentTimeMillis() / 1000);
		JsonArray doctors = new JsonArray();
		for (JsonElement doctorId : array(r.param("doctorids"))) {
			JsonObject doctor = row("account", doctorId.getAsString());
			if (doctor != null) {
				JsonObject item = object("id", id(doctor));
				item.addProperty("name", str(doctor(doctor), "name"));
				doctors.add(item);
			}
		}
		report.add("doctorlist", doctors);
		ask.add("report", report);
		return ok();
	}

	// ---- chat

	/** A consultation's group is the ask's chat topic. */
	private JsonObject createGroup(YaltaServer.Request r, JsonObject me) {
		JsonObject group = object("name", r.param("name"));
		group.add("userids", array(r.param("userids")));
		group.addProperty("createuserid", r.param("createuserid"));
		group.addProperty("type", r.param("type"));
		group.addProperty("fkid", value(r, "fkid"));
		store.insert("group", group);
		JsonObject ask = row("ask", value(r, "fkid"));
		if (ask != null) {
			ask.addProperty("chattopicid", group.get("id").getAsInt());
		}
		return YaltaServer.ok(object("groupid", id(group)));
	}

	/** A group message that the push service hands on: it joins the group's chat log. */
	private JsonObject addChatMessage(YaltaServer.Request r) {
		JsonObject sent = JsonParser.parseString(r.param("message")).getAsJsonObject();
		if (!"gmsg".equals(str(sent, "cmd"))) {
			return ok();
		}
		JsonObject message = sent.getAsJsonObject("message");
		String type = str(message, "msgType");
		JsonObject entry = object("groupid", str(message, "groupid"));
		entry.addProperty("userid", r.param("fromid"));
		entry.addProperty("inputtype", "image".equals(type) ? 2 : "audio".equals(type) ? 3 : 1);
		JsonObject content = "text".equals(type) ? object("text", str(message, "content")) : object("src", str(message, "src"));
		if ("audio".equals(type)) {
			content.addProperty("time", str(message, "time"));
		}
		entry.add("inputcontent", content);
		entry.addProperty("guid", str(message, "guid"));
		entry.addProperty("timestamp", System.currentTimeMillis() / 1000);
		store.insert("chatlog", entry);
		return ok();
	}

	/** The latest querycount messages of the group sent before the time given, oldest first. */
	private JsonObject chatLog(YaltaServer.Request r, JsonObject me) {
		long before = value(r, "timestamp").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.param("timestamp"));
		List<JsonObject> log = rows("chatlog", m -> str(m, "groupid").equals(r.param("groupid")) && num(m, "timestamp") < before, m -> m);
		int count = value(r, "querycount").isEmpty() ? PAGE_SIZE : Integer.parseInt(r.param("querycount"));
		JsonArray list = new JsonArray();
		log.subList(Math.max(0, log.size() - count), log.size()).forEach(list::add);
		JsonObject data = new JsonObject();
		data.add("list", list);
		return YaltaServer.ok(data);
	}

	/** The file came in the multipart form (see YaltaServer): its address and its stored name. */
	private JsonObject upload(YaltaServer.Request r, JsonObject me) {
		String file = r.param("filedata");
		if (file == null || store.file(file) == null) {
			return refuse("没有收到文件");
		}
		JsonObject data = object("weburl", fileUrl(file));
		data.addProperty("saveurl", file);
		return YaltaServer.ok(data);
	}

	// ---- store helpers

	private JsonObject pickList(String table, Predicate<JsonObject> filter) {
		JsonArray list = new JsonArray();
		for (JsonObject row : rows(table, filter, row -> row)) {
			JsonObject item = object("id", id(row));
			item.addProperty("name", str(row, "name"));
			list.add(item);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return YaltaServer.ok(data);
	}

	/** One page (pageindex from 1, querycount rows): list, total and how many up to this page. */
	private JsonObject page(List<JsonObject> rows, YaltaServer.Request r) {
		int index = value(r, "pageindex").isEmpty() ? 1 : Integer.parseInt(r.param("pageindex"));
		int size = value(r, "querycount").isEmpty() ? PAGE_SIZE : Integer.parseInt(r.param("querycount"));
		int from = Math.min(rows.size(), (index - 1) * size), to = Math.min(rows.size(), index * size);
		JsonArray list = new JsonArray();
		rows.subList(from, to).forEach(list::add);
		JsonObject data = new JsonObject();
		data.add("list", list);
		data.addProperty("total", rows.size());
		data.addProperty("current", to);
		return YaltaServer.ok(data);
	}

	private List<JsonObject> rows(String table, Predicate<JsonObject> filter, java.util.function.Function<JsonObject, JsonObject> shape) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : store.list(table)) {
			if (filter.test(row)) {
				rows.add(shape.apply(row));
			}
		}
		return rows;
	}

	private JsonObject find(String table, Predicate<JsonObject> filter) {
		List<JsonObject> rows = rows(table, filter, row -> row);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private JsonObject row(String table, String id) {
		return id == null || !id.matches("\\d+") ? null : store.find(table, Integer.parseInt(id));
	}

	private JsonObject ask(YaltaServer.Request r) {
		JsonObject ask = row("ask", r.param("id"));
		if (ask == null) {
			throw new IllegalArgumentException("no ask " + r.param("id"));
		}
		for (String list : new String[] { "favorites", "unread", "consultdoctors" }) {
			if (!ask.has(list)) {
				ask.add(list, new JsonArray());
			}
		}
		return ask;
	}

	private String name(String table, String id) {
		JsonObject row = row(table, id);
		return row == null ? "" : str(row, "name");
	}

	private String fileUrl(String file) {
		return file == null || file.isEmpty() ? "" : server.url("/files/" + file);
	}

	private static boolean matches(JsonObject row, YaltaServer.Request r, String key) {
		return value(r, key).isEmpty() || str(row, key).equals(r.param(key));
	}

	private static String value(YaltaServer.Request r, String key) {
		return r.param(key) == null ? "" : r.param(key);
	}

	private static JsonObject set(JsonObject row, String key, String value) {
		row.addProperty(key, value);
		return ok();
	}

	private static JsonObject ok() {
		return YaltaServer.ok(new JsonObject());
	}

	private static JsonObject refuse(String msg) {
		return YaltaServer.error(CODE_REFUSED, msg);
	}

	private static JsonObject object(String key, Object value) {
		JsonObject object = new JsonObject();
		if (value instanceof Boolean) {
			object.addProperty(key, (Boolean) value);
		} else {
			object.addProperty(key, String.valueOf(value));
		}
		return object;
	}

	private static JsonArray array(String commaList) {
		JsonArray array = new JsonArray();
		for (String item : (commaList == null ? "" : commaList).split(",")) {
			if (!item.trim().isEmpty()) {
				array.add(item.trim());
			}
		}
		return array;
	}

	private static boolean contains(JsonArray array, String value) {
		return array != null && array.contains(new com.google.gson.JsonPrimitive(value));
	}

	private static void remove(JsonArray array, String value) {
		array.remove(new com.google.gson.JsonPrimitive(value));
	}

	private static String id(JsonObject row) {
		return str(row, "id");
	}

	private static String str(JsonObject row, String key) {
		return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
	}

	private static int num(JsonObject row, String key) {
		return str(row, key).isEmpty() ? 0 : row.get(key).getAsInt();
	}

	private static boolean flag(JsonObject row, String key) {
		return row.has(key) && row.get(key).getAsBoolean();
	}
}
