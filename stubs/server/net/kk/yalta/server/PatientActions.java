package net.kk.yalta.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Actions of the patients' area in the server stand-in: the doctor's patients and their requests,
 * a patient's record (base info, diseases, drugs, allergies, treatments, files, health list), the
 * blood-pressure history and its replies, the check, disease, medicine and surgery items with their
 * precautions, and a doctor's chronic-disease patients.
 * <p>
 * The doctor is the one whose accesstoken a request carries. Patients, their records, requests
 * from the patients' app, items and blood-pressure measurements are rows a test stores in the
 * tables below; the doctor's own actions (accepting, asking, replying, adding an item) change them.
 */
public class PatientActions {

	/** Patients: name, nickname, imageurl, sex, age, birthday, height, weight, bmi, address, career, province, city, area. */
	public static final String PATIENTS = "patients";
	/** The doctor's patients: doctor (accesstoken), patientid; a row's id is the list's itemid. */
	public static final String MY_PATIENTS = "mypatients";
	/** Requests between a doctor and a patient: doctor, userid, message, status (1 open, 2 accepted), mode (1 from the patient, 2 from the doctor). */
	public static final String APPLIES = "applies";
	/** A patient's family history: userid, fmid, name, age, ftype, ftypename. */
	public static final String FAMILY_DISEASES = "familydiseases";
	/** A patient's diseases: userid, fmid, type (1 now, 2 past), diseasename, age, familymembertype, diseaseremarks, time. */
	public static final String DISEASES = "diseases";
	/** A patient's drugs: userid, fmid, type, drugname, drugremarks, time. */
	public static final String DRUGS = "drugs";
	/** A patient's allergies: userid, fmid, type, allergyname, allergyremarks, time. */
	public static final String ALLERGIES = "allergies";
	/** A patient's treatments: userid, fmid, name, time, remarks. */
	public static final String TREATMENTS = "treatments";
	/** A patient's files: userid, pid (0 for a record, else the record's id), isfile, name, description, imageurl, nickname, time, orgimmg, smallimg. */
	public static final String MATERIALS = "materials";
	/** Blood-pressure measurements: patientid, measuretime (ms), date, time, bp, hr, medicine, uncomfortable, description, filelist; a reply sets isreplied, examination and remark. */
	public static final String BP_DATA = "bpdata";
	/** Check (3), disease (1), medicine (2) and surgery (4) items: type, name. */
	public static final String ANALYSIS_ITEMS = "analysisitems";
	/** Precautions: type (0 check, 1 surgery), fkid (an item's id, 0 for every item), text. */
	public static final String ATTENTIONS = "attentions";
	/** Patients under a doctor's chronic-disease care: doctorid, userid, username, type, typename, time, description. */
	public static final String NCDS = "ncds";

	static void register(YaltaServer server) {
		PatientActions actions = new PatientActions(server.store);
		server.register("apply.getnewcount", actions::newCount);
		server.register("patient.getlist", actions::patientList);
		server.register("patient.applylist", actions::applyList);
		server.register("patient.process", actions::process);
		server.register("patient.addtomine", actions::addToMine);
		server.register("patient.getbaseinfo", actions::baseInfo);
		server.register("disease.getlist", r -> actions.typedRecords(r, DISEASES));
		server.register("drug.getlist", r -> actions.typedRecords(r, DRUGS));
		server.register("allergy.getlist", r -> actions.typedRecords(r, ALLERGIES));
		server.register("treatment.getlist", actions::treatments);
		server.register("user.gethealthlist", actions::healthList);
		server.register("askmaterial.getlist", actions::materials);
		server.register("bpdata.query", actions::bpQuery);
		server.register("bpdata.reply", actions::bpReply);
		server.register("analysisitem.search", actions::searchItems);
		server.register("analysisitem.add", actions::addItem);
		server.register("askanalysis.getattensionlist", actions::attentions);
		server.register("ncds.list", actions::ncdsList);
	}

	private final Store store;

	PatientActions(Store store) {
		this.store = store;
	}

	/** Open requests that patients sent to this doctor. */
	JsonObject newCount(YaltaServer.Request request) {
		String doctor = request.param("accesstoken");
		return YaltaServer.ok(new JsonPrimitive(rows(APPLIES, a -> doctor.equals(str(a, "doctor"))
				&& num(a, "status") == 1 && num(a, "mode") == 1).size()));
	}

	/** The doctor's patients from the first (querytype 0) or after the row startid; no data when there are none. */
	JsonObject patientList(YaltaServer.Request request) {
		String doctor = request.param("accesstoken");
		List<JsonObject> mine = rows(MY_PATIENTS, m -> doctor.equals(str(m, "doctor")));
		if (mine.isEmpty()) {
			return YaltaServer.ok(null);
		}
		long startid = "1".equals(request.param("querytype")) ? Long.parseLong(request.param("startid")) : 0;
		List<JsonObject> after = new ArrayList<>();
		for (JsonObject m : mine) {
			if (num(m, "id") > startid) {
				after.add(m);
			}
		}
		int count = Integer.parseInt(request.param("querycount"));
		JsonArray list = new JsonArray();
		for (JsonObject m : after.subList(0, Math.min(count, after.size()))) {
			JsonObject patient = patient((int) num(m, "patientid"));
			JsonObject row = new JsonObject();
			row.addProperty("id", num(patient, "id"));
			row.addProperty("itemid", num(m, "id"));
			row.add("name", patient.get("nickname"));
			row.add("img", patient.get("imageurl"));
			row.add("sex", patient.get("sex"));
			row.add("age", patient.get("age"));
			row.add("provincename", patient.get("province"));
			row.add("cityname", patient.get("city"));
			row.add("areaname", patient.get("area"));
			list.add(row);
		}
		JsonObject data = new JsonObject();
		data.addProperty("total", mine.size());
		data.addProperty("iscontinue", after.size() > count);
		data.add("list", list);
		return YaltaServer.ok(data);
	}

	/** Page pageIndex of the requests between this doctor and patients. */
	JsonObject applyList(YaltaServer.Request request) {
		String doctor = request.param("accesstoken");
		List<JsonObject> applies = rows(APPLIES, a -> doctor.equals(str(a, "doctor")));
		int count = Integer.parseInt(request.param("querycount"));
		JsonArray list = new JsonArray();
		for (JsonObject apply : page(applies, Integer.parseInt(request.param("pageIndex")), count)) {
			JsonObject patient = patient((int) num(apply, "userid"));
			JsonObject row = new JsonObject();
			for (String key : new String[] { "id", "userid", "message", "status", "mode" }) {
				row.add(key, apply.get(key));
			}
			row.add("sextype", patient.get("sex"));
			row.add("imgurl", patient.get("imageurl"));
			row.add("nickname", patient.get("nickname"));
			row.add("age", patient.get("age"));
			row.add("address", patient.get("address"));
			list.add(row);
		}
		return YaltaServer.ok(paged(list, applies.size(), Integer.parseInt(request.param("pageIndex")), count));
	}

	/** Accepts (type 1) a patient's request: the patient becomes the doctor's. */
	JsonObject process(YaltaServer.Request request) {
		JsonObject apply = store.find(APPLIES, Integer.parseInt(request.param("id")));
		if (apply == null || !"1".equals(request.param("type"))) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "no such request");
		}
		apply.addProperty("status", 2);
		JsonObject mine = new JsonObject();
		mine.add("doctor", apply.get("doctor"));
		mine.add("patientid", apply.get("userid"));
		store.insert(MY_PATIENTS, mine);
		return YaltaServer.ok(null);
	}

	/** The doctor asks a patient to become theirs, with a message; the patient's app answers it. */
	JsonObject addToMine(YaltaServer.Request request) {
		int patientid = Integer.parseInt(request.param("patientid"));
		if (store.find(PATIENTS, patientid) == null) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "no such patient");
		}
		JsonObject apply = new JsonObject();
		apply.addProperty("doctor", request.param("accesstoken"));
		apply.addProperty("userid", patientid);
		apply.addProperty("message", request.param("message"));
		apply.addProperty("status", 1);
		apply.addProperty("mode", 2);
		store.insert(APPLIES, apply);
		JsonObject answer = YaltaServer.ok(null);
		answer.addProperty("msg", "验证申请已发送");
		return answer;
	}

	/** A patient's base info and family history. */
	JsonObject baseInfo(YaltaServer.Request request) {
		JsonObject patient = store.find(PATIENTS, Integer.parseInt(request.param("id")));
		if (patient == null) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "no such patient");
		}
		JsonObject history = new JsonObject();
		history.add("nowlist", array(records(FAMILY_DISEASES, request.param("id"), null)));
		JsonObject data = new JsonObject();
		data.add("userinfo", patient);
		data.add("genetichistory", history);
		return YaltaServer.ok(data);
	}

	/** A patient's own diseases, drugs or allergies in two groups: type 1 now, type 2 past. */
	JsonObject typedRecords(YaltaServer.Request request, String table) {
		List<JsonObject> records = records(table, request.param("id"), null);
		JsonArray data = new JsonArray();
		for (int type = 1; type <= 2; type++) {
			JsonArray list = new JsonArray();
			for (JsonObject record : records) {
				if (num(record, "type") == type) {
					list.add(record);
				}
			}
			JsonObject group = new JsonObject();
			group.addProperty("type", type);
			group.addProperty("count", list.size());
			group.add("list", list);
			data.add(group);
		}
		return YaltaServer.ok(data);
	}

	JsonObject treatments(YaltaServer.Request request) {
		return YaltaServer.ok(array(records(TREATMENTS, request.param("id"), null)));
	}

	/** The health record of a patient, or of the relative fmid: drugs, allergies, diseases, treatments and family history. */
	JsonObject healthList(YaltaServer.Request request) {
		String userid = request.param("userid"), fmid = request.param("fmid");
		JsonObject data = new JsonObject();
		data.add("druglist", health(records(DRUGS, userid, fmid), "drugname", null));
		data.add("allergylist", health(records(ALLERGIES, userid, fmid), "allergyname", null));
		data.add("diseaselist", health(records(DISEASES, userid, fmid), "diseasename", null));
		data.add("treatlist", health(records(TREATMENTS, userid, fmid), "name", null));
		data.add("fmdiseaselist", health(records(FAMILY_DISEASES, userid, fmid), "name", "ftypename"));
		return YaltaServer.ok(data);
	}

	/** A patient's records (pid 0) with their files, or the files of the record pid. */
	JsonObject materials(YaltaServer.Request request) {
		String userid = request.param("userid");
		long pid = Long.parseLong(request.param("pid"));
		List<JsonObject> items = rows(MATERIALS, m -> userid.equals(str(m, "userid")) && num(m, "pid") == pid);
		long startid = "1".equals(request.param("querytype")) ? Long.parseLong(request.param("startid")) : 0;
		items.removeIf(m -> num(m, "id") <= startid);
		int count = Integer.parseInt(request.param("querycount"));
		JsonArray list = new JsonArray();
		for (JsonObject item : items.subList(0, Math.min(count, items.size()))) {
			JsonObject row = item.deepCopy();
			if (pid == 0) {
				row.add("childlist", array(rows(MATERIALS, m -> num(m, "pid") == num(item, "id"))));
			}
			list.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		data.addProperty("iscontinue", items.size() > count);
		JsonObject folder = store.find(MATERIALS, (int) pid);
		if (folder != null) {
			data.add("nickname", folder.get("nickname"));
			data.add("time", folder.get("time"));
		}
		return YaltaServer.ok(data);
	}

	/**
	 * A patient's measurements between starttime and endtime, newest first, page pageindex; asked
	 * with the dataid of one of them, the whole range in one page (that screen pages no further).
	 */
	JsonObject bpQuery(YaltaServer.Request request) {
		String patientid = request.param("patientid");
		JsonObject patient = store.find(PATIENTS, Integer.parseInt(patientid));
		if (patient == null) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "no such patient");
		}
		long start = Long.parseLong(request.param("starttime")), end = Long.parseLong(request.param("endtime"));
		List<JsonObject> records = rows(BP_DATA, b -> patientid.equals(str(b, "patientid"))
				&& num(b, "measuretime") >= start && num(b, "measuretime") <= end);
		records.sort(Comparator.comparingLong((JsonObject b) -> num(b, "measuretime")).reversed());
		int index = Integer.parseInt(request.param("pageindex"));
		int size = request.param("dataid") != null ? Math.max(records.size(), 1) : Integer.parseInt(request.param("pagesize"));
		JsonArray list = new JsonArray();
		for (JsonObject record : page(records, index, size)) {
			JsonObject row = record.deepCopy();
			for (String flag : new String[] { "isreplied", "medicine", "uncomfortable" }) {
				row.addProperty(flag, record.has(flag) && record.get(flag).getAsBoolean());
			}
			row.addProperty("examination", str(record, "examination") == null ? "" : str(record, "examination"));
			list.add(row);
		}
		JsonObject userdata = new JsonObject();
		userdata.add("name", patient.get("nickname"));
		userdata.add("avator", patient.get("imageurl"));
		userdata.add("sex", patient.get("sex"));
		userdata.add("age", patient.get("age"));
		userdata.addProperty("province", str(patient, "province") == null ? "" : str(patient, "province"));
		userdata.addProperty("city", str(patient, "city") == null ? "" : str(patient, "city"));
		JsonObject data = new JsonObject();
		data.add("userdata", userdata);
		data.add("list", paged(list, records.size(), index, size));
		data.getAsJsonObject("list").add("data", data.getAsJsonObject("list").remove("list"));
		return YaltaServer.ok(data);
	}

	/** The doctor's reply to a measurement: its check items (jsondata) and remark. */
	JsonObject bpReply(YaltaServer.Request request) {
		JsonObject record = store.find(BP_DATA, Integer.parseInt(request.param("dataid")));
		if (record == null || !request.param("patientid").equals(str(record, "patientid"))) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "no such measurement");
		}
		record.addProperty("isreplied", true);
		record.addProperty("examination", request.param("jsondata"));
		record.addProperty("remark", request.param("remark"));
		MeActions.bloodPressureReplied(store, request.param("accesstoken"), record.get("id").getAsInt());
		JsonObject answer = YaltaServer.ok(null);
		answer.addProperty("msg", "回复成功");
		return answer;
	}

	/** Items of type btype whose name holds key, from the first or after the item startid. */
	JsonObject searchItems(YaltaServer.Request request) {
		String type = request.param("btype"), key = request.param("key") == null ? "" : request.param("key");
		long startid = "1".equals(request.param("querytype")) ? Long.parseLong(request.param("startid")) : 0;
		List<JsonObject> items = rows(ANALYSIS_ITEMS, i -> type.equals(str(i, "type")) && str(i, "name").contains(key)
				&& num(i, "id") > startid);
		int count = Integer.parseInt(request.param("querycount"));
		JsonArray list = new JsonArray();
		for (JsonObject item : items.subList(0, Math.min(count, items.size()))) {
			JsonObject row = new JsonObject();
			row.add("id", item.get("id"));
			row.add("name", item.get("name"));
			list.add(row);
		}
		JsonObject data = new JsonObject();
		data.addProperty("iscontinue", String.valueOf(items.size() > count));
		data.add("list", list);
		return YaltaServer.ok(data);
	}

	/** A new item of a type, named by the doctor. */
	JsonObject addItem(YaltaServer.Request request) {
		String name = request.param("name");
		if (name == null || name.trim().isEmpty()) {
			return YaltaServer.error(YaltaServer.CODE_ERROR, "name missing");
		}
		JsonObject item = new JsonObject();
		item.addProperty("type", request.param("type"));
		item.addProperty("name", name);
		JsonObject data = new JsonObject();
		data.add("id", store.insert(ANALYSIS_ITEMS, item).get("id"));
		JsonObject answer = YaltaServer.ok(data);
		answer.addProperty("msg", "添加成功");
		return answer;
	}

	/** The precautions of an item: its own and those of every item of its type. */
	JsonObject attentions(YaltaServer.Request request) {
		String type = request.param("type"), fkid = request.param("fkid");
		JsonArray texts = new JsonArray();
		for (JsonObject a : rows(ATTENTIONS, a -> type.equals(str(a, "type"))
				&& ("0".equals(str(a, "fkid")) || str(a, "fkid").equals(fkid)))) {
			texts.add(a.get("text"));
		}
		return YaltaServer.ok(texts);
	}

	/** Page pageindex of a doctor's chronic-disease patients. */
	JsonObject ncdsList(YaltaServer.Request request) {
		String doctorid = request.param("doctorid");
		List<JsonObject> all = rows(NCDS, n -> doctorid.equals(str(n, "doctorid")));
		int index = Integer.parseInt(request.param("pageindex")), size = Integer.parseInt(request.param("pagesize"));
		return YaltaServer.ok(paged(array(page(all, index, size)), all.size(), index, size));
	}

	private List<JsonObject> rows(String table, Predicate<JsonObject> test) {
		List<JsonObject> rows = store.list(table);
		rows.removeIf(test.negate());
		return rows;
	}

	/** The records of a patient (userid) in a table: the patient's own, or the relative fmid's. */
	private List<JsonObject> records(String table, String userid, String fmid) {
		String relative = fmid == null ? "0" : fmid;
		return rows(table, r -> userid.equals(str(r, "userid"))
				&& relative.equals(str(r, "fmid") == null ? "0" : str(r, "fmid")));
	}

	private JsonObject patient(int id) {
		JsonObject patient = store.find(PATIENTS, id);
		return patient == null ? new JsonObject() : patient;
	}

	private static JsonArray health(List<JsonObject> records, String name, String fmname) {
		JsonArray list = new JsonArray();
		for (JsonObject record : records) {
			JsonObject row = new JsonObject();
			row.add("id", record.get("id"));
			row.add("name", record.get(name));
			row.add("age", record.get("age"));
			row.add("time", record.get("time"));
			if (fmname != null) {
				row.add("fmname", record.get(fmname));
			}
			list.add(row);
		}
		return list;
	}

	/** Page index (from 1) of size rows. */
	private static List<JsonObject> page(List<JsonObject> rows, int index, int size) {
		int from = Math.min((index - 1) * size, rows.size());
		return rows.subList(from, Math.min(from + size, rows.size()));
	}

	private static JsonObject paged(JsonArray list, int total, int index, int size) {
		JsonObject data = new JsonObject();
		data.addProperty("current", index);
		data.addProperty("total", total);
		data.addProperty("iscontinue", index * size < total);
		data.add("list", list);
		return data;
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) {
			array.add(row);
		}
		return array;
	}

	private static String str(JsonObject row, String key) {
		JsonElement value = row.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static long num(JsonObject row, String key) {
		JsonElement value = row.get(key);
		return value == null || value.isJsonNull() ? 0 : value.getAsLong();
	}
}
