package net.kk.yalta.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Actions of the personal centre in the server stand-in: the bank card, feedback, the message
 * centre, add-on appointment requests, the QR card and the statistics. Each row belongs to the
 * doctor whose accesstoken it holds. Rows that other apps or the account make (a patient's
 * appointment request and its message, the doctor's card, the statistics) are seeded by tests
 * into the tables named here.
 */
public class MeActions {

	/** Tables: the bound card, feedback, messages, appointments, the doctors' cards, statistics. */
	public static final String BANKCARDS = "bankcards", FEEDBACK = "feedback", MESSAGES = "messages",
			APPOINTMENTS = "appointments", DOCTORS = "doctors", STATISTICS = "statistics";

	/** Message types: a succeeded appointment, a blood-pressure record, an appointment request. */
	public static final int TYPE_ORDER = 1, TYPE_BLOOD_PRESSURE = 2, TYPE_ORDER_REQUEST = 3;

	static void register(YaltaServer server) {
		Store store = server.store;
		server.register("user.getbankcard", request -> {
			JsonObject card = first(store, BANKCARDS, request.param("accesstoken"));
			return YaltaServer.ok(card == null ? JsonNull.INSTANCE : data(card));
		});
		server.register("user.addbankcard", request -> addBankCard(store, request));
		server.register("base.addfeedback", request -> addFeedback(store, request));
		server.register("message.list", request -> messages(store, request));
		server.register("message.delete", request -> deleteMessage(store, request));
		server.register("appointment.detail", request -> {
			JsonObject appointment = appointment(store, request, "id");
			return appointment == null ? YaltaServer.error(YaltaServer.CODE_ERROR, "预约不存在")
					: YaltaServer.ok(appointmentData(appointment));
		});
		server.register("appointment.check", request -> checkAppointment(store, request));
		server.register("user.getcardinfo", request -> {
			JsonObject doctor = first(store, DOCTORS, request.param("accesstoken"));
			return doctor == null ? YaltaServer.error(YaltaServer.CODE_ERROR, "用户不存在")
					: YaltaServer.ok(data(doctor));
		});
		server.register("doctor.getstatisticsdata", request -> statistics(store, request));
	}

	/** One card a doctor: a new one takes the place of the bound one. */
	static JsonObject addBankCard(Store store, YaltaServer.Request request) {
		String token = request.param("accesstoken"), cardno = request.param("cardno");
		if (blank(request.param("name")) || blank(request.param("bank")) || blank(cardno)) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "银行卡信息不完整");
		}
		JsonObject old = first(store, BANKCARDS, token);
		if (old != null) {
			store.remove(BANKCARDS, old.get("id").getAsInt());
		}
		JsonObject card = new JsonObject();
		card.addProperty("accesstoken", token);
		card.addProperty("name", request.param("name"));
		card.addProperty("bank", request.param("bank"));
		card.addProperty("cardno", cardno);
		// 16-digit numbers are credit cards, others debit cards
		card.addProperty("cardtype", cardno.length() == 16 ? "信用卡" : "储蓄卡");
		return message(YaltaServer.ok(data(store.insert(BANKCARDS, card))), "银行卡绑定成功");
	}

	static JsonObject addFeedback(Store store, YaltaServer.Request request) {
		if (blank(request.param("content"))) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "反馈内容不能为空");
		}
		JsonObject feedback = new JsonObject();
		feedback.addProperty("accesstoken", request.param("accesstoken"));
		feedback.addProperty("contact", request.param("contact"));
		feedback.addProperty("content", request.param("content"));
		store.insert(FEEDBACK, feedback);
		return message(YaltaServer.ok(JsonNull.INSTANCE), "感谢您的反馈");
	}

	/** The doctor's messages, newest first, one page (pageindex from 1). */
	static JsonObject messages(Store store, YaltaServer.Request request) {
		List<JsonObject> mine = mine(store, MESSAGES, request.param("accesstoken"));
		Collections.reverse(mine);
		int index = Integer.parseInt(request.param("pageindex")), size = Integer.parseInt(request.param("pagesize"));
		int from = Math.min((index - 1) * size, mine.size()), to = Math.min(from + size, mine.size());
		JsonArray list = new JsonArray();
		for (JsonObject message : mine.subList(from, to)) {
			list.add(data(message));
		}
		JsonObject page = new JsonObject();
		page.addProperty("current", index);
		page.addProperty("total", mine.size());
		page.addProperty("iscontinue", to < mine.size());
		page.add("list", list);
		return YaltaServer.ok(page);
	}

	static JsonObject deleteMessage(Store store, YaltaServer.Request request) {
		JsonObject message = store.find(MESSAGES, Integer.parseInt(request.param("id")));
		if (!belongs(message, request.param("accesstoken"))) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "消息不存在");
		}
		store.remove(MESSAGES, message.get("id").getAsInt());
		return message(YaltaServer.ok(JsonNull.INSTANCE), "删除成功");
	}

	/**
	 * Agrees to (passflag 1) or refuses an appointment request once: its request message is then
	 * finished, and an agreed one brings a message of the succeeded appointment.
	 */
	static JsonObject checkAppointment(Store store, YaltaServer.Request request) {
		JsonObject appointment = appointment(store, request, "orderid");
		if (appointment == null) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "预约不存在");
		}
		if (appointment.has("isfinished") && appointment.get("isfinished").getAsBoolean()) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "该申请已处理");
		}
		boolean agreed = "1".equals(request.param("passflag"));
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		int id = appointment.get("id").getAsInt();
		appointment.addProperty("isfinished", true);
		appointment.addProperty("issucceed", agreed);
		appointment.addProperty("finishtime", now);
		for (JsonObject message : mine(store, MESSAGES, request.param("accesstoken"))) {
			if (message.get("type").getAsInt() == TYPE_ORDER_REQUEST && message.get("dataid").getAsInt() == id) {
				message.addProperty("isfinished", true);
			}
		}
		if (agreed) {
			JsonObject message = new JsonObject();
			message.addProperty("accesstoken", request.param("accesstoken"));
			message.addProperty("type", TYPE_ORDER);
			message.addProperty("dataid", id);
			message.addProperty("userid", appointment.get("userid").getAsLong());
			message.addProperty("text", "患者" + appointment.get("username").getAsString() + "的预约加号成功");
			message.addProperty("datetime", now);
			store.insert(MESSAGES, message);
		}
		return message(YaltaServer.ok(JsonNull.INSTANCE), agreed ? "已同意加号申请" : "已拒绝加号申请");
	}

	/** A blood-pressure record (dataid) replied to: the doctor's message of it is replied. */
	static void bloodPressureReplied(Store store, String token, int dataid) {
		for (JsonObject message : mine(store, MESSAGES, token)) {
			if (message.get("type").getAsInt() == TYPE_BLOOD_PRESSURE && message.get("dataid").getAsInt() == dataid) {
				message.addProperty("isreply", true);
			}
		}
	}

	/** The figures of a filter (month or total); none stored yet are all 0. */
	static JsonObject statistics(Store store, YaltaServer.Request request) {
		for (JsonObject row : mine(store, STATISTICS, request.param("accesstoken"))) {
			if (row.get("filter").getAsString().equals(request.param("filter"))) {
				return YaltaServer.ok(data(row));
			}
		}
		JsonObject none = new JsonObject();
		for (String count : new String[] { "solvedcount", "usefulcount", "praisecount", "patientcount", "invitecount" }) {
			none.addProperty(count, 0);
		}
		none.addProperty("fee", "0.00");
		none.addProperty("otherfee", "0.00");
		return YaltaServer.ok(none);
	}

	private static JsonObject appointment(Store store, YaltaServer.Request request, String idParam) {
		JsonObject appointment = store.find(APPOINTMENTS, Integer.parseInt(request.param(idParam)));
		return belongs(appointment, request.param("accesstoken")) ? appointment : null;
	}

	/** An appointment as the app reads it: its state under statusdata. */
	private static JsonObject appointmentData(JsonObject appointment) {
		JsonObject data = data(appointment), status = new JsonObject();
		for (String key : new String[] { "isfinished", "issucceed", "submittime", "finishtime" }) {
			if (data.has(key)) {
				status.add(key, data.remove(key));
			}
		}
		data.add("statusdata", status);
		return data;
	}

	private static List<JsonObject> mine(Store store, String table, String token) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : store.list(table)) {
			if (belongs(row, token)) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static JsonObject first(Store store, String table, String token) {
		List<JsonObject> rows = mine(store, table, token);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static boolean belongs(JsonObject row, String token) {
		return row != null && token != null && token.equals(row.get("accesstoken").getAsString());
	}

	/** A row as it is answered: without the owner's token. */
	private static JsonObject data(JsonObject row) {
		JsonObject data = row.deepCopy();
		data.remove("accesstoken");
		return data;
	}

	private static JsonObject message(JsonObject answer, String msg) {
		answer.addProperty("msg", msg);
		return answer;
	}

	private static boolean blank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
