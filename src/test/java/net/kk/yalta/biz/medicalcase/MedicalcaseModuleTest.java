/*
 * Exercises patient, case, thread, report, task, document, search-log and upload flows, mostly
 * through MedicalcaseModule, against the test server. Each test starts with a signed-in doctor who
 * owns one patient. Asks are seeded directly into server.store. insert returns the stored row, so
 * fields added to it afterwards, such as appends, the solved flag or another accepting doctor,
 * change what the server serves. Each handler puts its result into an AtomicReference that await
 * reads; succeed wraps the success/failure handler. Some checks read the local database through
 * DBLayer to confirm what was saved and that repeats add no duplicates.
 */
package net.kk.yalta.biz.medicalcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.BizTestBase;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.patient.PatientListHanlder;
import net.kk.yalta.biz.task.TaskListHandler;
import net.kk.yalta.biz.task.TaskModule;
import net.kk.yalta.dao.DocumentEntity;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.dao.PatientEntity;
import net.kk.yalta.dao.SearchLogEntity;
import net.kk.yalta.dao.TaskEntity;
import net.kk.yalta.http.SimpleHttpResponseHandler;

import org.junit.Before;
import org.junit.Test;

/** Patients, their cases, a case's thread and report, tasks, documents and search logs. */
public class MedicalcaseModuleTest extends BizTestBase {
	private JsonObject me;
	/**
	 * The patient row every seeded ask belongs to, through its userid.
	 */
	private JsonObject patient;

	@Before
	public void signInWithAPatient() throws Exception {
		me = seedDoctor("13800000001", "secret", "张医生");
		patient = new JsonObject();
		patient.addProperty("name", "王女士");
		// doctorid makes this patient one of the signed-in doctor's patients.
		patient.addProperty("doctorid", me.get("id").getAsString());
		server.store.insert("patient", patient);
		signIn("13800000001", "secret");
	}

	private MedicalcaseModule cases() {
		return BizLayer.getInstance().getMedicalcaseModule();
	}

	/**
	 * Seeds an ask for the patient with a type, text and image URLs, and a fixed timestamp of
	 * 1500000000 seconds. Tasks and answers later show it as 1500000000000 ms.
	 */
	private JsonObject seedAsk(int type, String text, String... images) {
		JsonObject ask = new JsonObject();
		ask.addProperty("userid", patient.get("id").getAsString());
		ask.addProperty("type", type);
		ask.addProperty("text", text);
		ask.addProperty("timestamp", 1500000000);
		JsonArray imglist = new JsonArray();
		// With no images given, imglist is still sent, as an empty array.
		Arrays.stream(images).forEach(imglist::add);
		ask.add("imglist", imglist);
		return server.store.insert("ask", ask);
	}

	private String id(JsonObject row) {
		return row.get("id").getAsString();
	}

	/**
	 * Either outcome ends the wait: "ok" on success, otherwise the server's message, so the
	 * assertion shows why a request failed.
	 */
	private void succeed(java.util.function.Consumer<SimpleHttpResponseHandler> request) throws InterruptedException {
		final AtomicReference<String> done = new AtomicReference<String>();
		request.accept(new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess() {
				done.set("ok");
			}

			@Override
			public void onFailure(YaltaError error) {
				done.set(error.getYaltaMessage());
			}
		});
		assertEquals("ok", await(done));
	}

	private MedicalcaseEntity detail(String askId) throws InterruptedException {
		final AtomicReference<MedicalcaseEntity> detail = new AtomicReference<MedicalcaseEntity>();
		cases().getMedicalcaseDetail(askId, screen, new MedicalcaseDetailHandler() {
			@Override
			public void onGotMedicalcaseDetail(MedicalcaseEntity medicalcaseEntity) {
				detail.set(medicalcaseEntity);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		return await(detail);
	}

	@Test
	public void myPatientsComeWithTheirCountsAPageAtATime() throws Exception {
		// One type-2 and one type-1 ask for 王女士; both of her counts come back as 1.
		seedAsk(2, "胸闷");
		seedAsk(1, "咳嗽");
		// Twenty more patients make 21. That is more than the first page holds, so the first reply
		// says there is more.
		for (int i = 0; i < 20; i++) {
			JsonObject other = new JsonObject();
			other.addProperty("name", "患者" + i);
			other.addProperty("doctorid", id(me));
			server.store.insert("patient", other);
		}
		final List<PatientEntity> patients = new ArrayList<PatientEntity>();
		final AtomicReference<Boolean> hasMore = new AtomicReference<Boolean>();
		PatientListHanlder handler = new PatientListHanlder() {
			@Override
			public void onGotPatientList(List<PatientEntity> page, boolean more, int total, int current) {
				patients.addAll(page);
				hasMore.set(more);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		};
		// null asks for the first page; the second call passes "2".
		BizLayer.getInstance().getPatientModule().getPatientList(screen, "", null, handler);
		assertTrue(await(hasMore));
		assertEquals("王女士", patients.get(0).getName());
		assertEquals(Integer.valueOf(1), patients.get(0).getNum1());
		assertEquals(Integer.valueOf(1), patients.get(0).getNum2());

		// Cleared so that await waits for the second reply instead of returning the first one's
		// value.
		hasMore.set(null);
		BizLayer.getInstance().getPatientModule().getPatientList(screen, "", "2", handler);
		assertFalse(await(hasMore));
		// Both pages add to the same list, 21 patients in all, ending with the last one inserted.
		assertEquals(21, patients.size());
		assertEquals("患者19", patients.get(20).getName());
	}

	@Test
	public void aPatientsCasesAreStoredWithTheirImages() throws Exception {
		JsonObject ask = seedAsk(2, "胸闷三天", "http://img/1.jpg", "http://img/2.jpg");
		final AtomicReference<List<MedicalcaseEntity>> list = new AtomicReference<List<MedicalcaseEntity>>();
		cases().getMedicalcaseListForPatientId(id(patient), screen, null, new MedicalcaseListHandler() {
			@Override
			public void onGotMedicalcaseList(List<MedicalcaseEntity> medicalcaseList, boolean isEmpty, int total, int current) {
				list.set(medicalcaseList);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		MedicalcaseEntity medicalcase = await(list).get(0);
		assertEquals(id(ask), medicalcase.getMedicalcaseId());
		assertEquals("胸闷三天", medicalcase.getText());
		// The images keep their order: the second URL is resource 1.
		assertEquals("http://img/2.jpg", medicalcase.getResourceList().get(1).getRemoteUrl());
		// Asking for the same id again returns the case the list stored, not a new one.
		assertEquals(medicalcase, cases().createOrSaveMedicalCase(id(ask)));
	}

	@Test
	public void aCasesThreadIsStoredOnceHoweverOftenItIsOpened() throws Exception {
		JsonObject ask = seedAsk(2, "胸闷三天");
		JsonObject append = new JsonObject();
		// A type-1 append whose content holds text; it is added after insert, and the stored row
		// is what the server reads.
		append.addProperty("type", 1);
		JsonObject text = new JsonObject();
		text.addProperty("text", "补充: 夜间加重");
		append.add("content", text);
		JsonArray appends = new JsonArray();
		appends.add(append);
		ask.add("append", appends);
		// Accepting first makes the signed-in doctor the one who picked the case up, as checked on
		// the last two lines.
		succeed(h -> cases().acceptAsk(id(ask), screen, h));

		detail(id(ask));
		// Opened a second time, yet the thread still has one entry, so repeat loads add no copy of
		// the append.
		MedicalcaseEntity medicalcase = detail(id(ask));

		List<MessageEntity> thread = cases().getMessageListForMedicalcaseId(id(ask));
		assertEquals(1, thread.size());
		assertEquals("补充: 夜间加重", thread.get(0).getContent());
		assertTrue(thread.get(0).getIsAskInfoAppend());
		assertTrue(medicalcase.getIsPickedUp());
		assertEquals("张医生", medicalcase.getDoctorName());
	}

	@Test
	public void aReplyJoinsTheThreadAndACaseTakenByAnotherDoctorIsRefused() throws Exception {
		JsonObject ask = seedAsk(1, "咳嗽");
		succeed(h -> cases().acceptAsk(id(ask), screen, h));
		MessageEntity reply = new MessageEntity();
		// The reply names its case by the ask id; type 1 is the type used for this text reply.
		reply.setMedicalcaseId(id(ask));
		reply.setType(1);
		reply.setContent("多喝水");
		final AtomicReference<MessageEntity> added = new AtomicReference<MessageEntity>();
		cases().sendReply(reply, screen, new AddReplyHanlder() {
			@Override
			public void onReplyContentAdded(MessageEntity message) {
				added.set(message);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		assertEquals("多喝水", await(added).getContent());

		// The detail is fetched again, so the thread also holds the reply as the server returns
		// it, sender included.
		detail(id(ask));
		List<MessageEntity> thread = cases().getNormalMessageListForMedicalcaseId(id(ask));
		assertEquals("多喝水", thread.get(0).getContent());
		assertEquals(id(me), thread.get(0).getSender().getUserId());

		// Another doctor id is put on the stored row, so a second accept by the signed-in doctor
		// must be refused.
		ask.addProperty("pickupdoctorid", "999");
		final AtomicReference<String> refused = new AtomicReference<String>();
		cases().acceptAsk(id(ask), screen, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess() {
				refused.set("accepted");
			}

			@Override
			public void onFailure(YaltaError error) {
				refused.set(error.getYaltaMessage());
			}
		});
		assertEquals("该问题已被其他医生接诊", await(refused));
	}

	@Test
	public void aReportNamesItsDoctors() throws Exception {
		JsonObject colleague = seedDoctor("13800000002", "x", "李医生");
		JsonObject ask = seedAsk(2, "胸闷");
		succeed(h -> cases().acceptAsk(id(ask), screen, h));
		// The arguments are the ask, the signed-in doctor, a comma-joined id list of both doctors,
		// description, result, the screen and "1".
		succeed(h -> cases().addAskReport(id(ask), id(me), id(me) + "," + id(colleague), "描述", "结论", screen, "1", h));

		MedicalcaseEntity medicalcase = detail(id(ask));
		assertEquals("结论", medicalcase.getReport().getResult());
		// The partner description lists the doctors' names joined by a comma, in the order of the
		// ids.
		assertEquals("张医生,李医生", cases().descriptionOfConsultationPartner(medicalcase));
		// opened again, and read back from the database as a new process does, each doctor is there once
		detail(id(ask));
		DBLayer.getInstance().getDaoSession().clear();
		// Two doctors are expected; had the second detail load added the relations again, there
		// would be 4.
		assertEquals(2, cases().createOrSaveMedicalCase(id(ask)).getReport().getUserRelcationList().size());
	}

	@Test
	public void acceptedCasesAreMyUndoneTasksUntilRead() throws Exception {
		JsonObject ask = seedAsk(2, "胸闷");
		// An unread list holding the signed-in doctor's id makes the task come back with notify
		// set.
		JsonArray unread = new JsonArray();
		unread.add(id(me));
		ask.add("unread", unread);
		// This ask is never accepted, so it must not show up among the tasks.
		seedAsk(2, "别人的问题");
		succeed(h -> cases().acceptAsk(id(ask), screen, h));

		final AtomicReference<List<TaskEntity>> tasks = new AtomicReference<List<TaskEntity>>();
		TaskListHandler handler = new TaskListHandler() {
			@Override
			public void onGotTaskList(List<TaskEntity> list, boolean hasMore, int total, int current) {
				tasks.set(list);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		};
		BizLayer.getInstance().getTaskModule().getTaskList(TaskModule.TASK_STATUS_UNDONE, screen, null, handler);
		assertEquals(1, await(tasks).size());
		assertEquals("胸闷", tasks.get().get(0).getTitle());
		assertTrue(tasks.get().get(0).getNotify());
		// The seeded 1500000000 seconds, times 1000.
		assertEquals(1500000000000L, tasks.get().get(0).getDate().getTime());

		// Marking the chat as read clears notify; tasks is reset so await waits for the new list.
		succeed(h -> cases().setchatinfored(screen, id(ask), h));
		tasks.set(null);
		BizLayer.getInstance().getTaskModule().getTaskList(TaskModule.TASK_STATUS_UNDONE, screen, null, handler);
		assertFalse(await(tasks).get(0).getNotify());
	}

	@Test
	public void questionsAreListedNewestFirstAndLoadMoreGoesOnFromTheLast() throws Exception {
		JsonObject older = seedAsk(2, "病例一");
		// A type-1 ask, left out of the type-2 listing.
		seedAsk(1, "普通问题");
		JsonObject newer = seedAsk(2, "病例二");
		final AtomicReference<List<MedicalcaseEntity>> found = new AtomicReference<List<MedicalcaseEntity>>();
		MedicalcaseFindingHandler handler = new MedicalcaseFindingHandler() {
			@Override
			public void onGotMedicalcaseList(List<MedicalcaseEntity> medicalcaseList, boolean isEmpty) {
				found.set(medicalcaseList);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		};
		// All three asks share one timestamp, so the newest-first order cannot come from it; the
		// order matches reverse insertion.
		cases().getMedicalcaseList(2, "", screen, null, "0", 0, handler);
		assertEquals(Arrays.asList(id(newer), id(older)),
				Arrays.asList(await(found).get(0).getMedicalcaseId(), found.get().get(1).getMedicalcaseId()));

		found.set(null);
		// Loading more passes the last shown id and "1"; only the older case is left after it.
		cases().getMedicalcaseList(2, "", screen, id(newer), "1", 0, handler);
		assertEquals(1, await(found).size());
		assertEquals(id(older), found.get().get(0).getMedicalcaseId());
	}

	@Test
	public void solvedCasesAreSearchedAndFavouritesListedAPageAtATime() throws Exception {
		for (String text : new String[] { "高血压用药", "高血压饮食", "糖尿病" }) {
			JsonObject ask = seedAsk(2, text);
			// issolved is set on the stored row after insert, which makes these asks solved
			// documents.
			ask.addProperty("issolved", true);
		}
		final AtomicReference<List<DocumentEntity>> documents = new AtomicReference<List<DocumentEntity>>();
		final AtomicReference<Integer> total = new AtomicReference<Integer>();
		DocumentListHandler handler = new DocumentListHandler() {
			@Override
			public void onGotDocumentList(List<DocumentEntity> documentList, boolean isSentListEmpty, int all, int current) {
				total.set(all);
				documents.set(documentList);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		};
		cases().searchDocument(null, "高血压", 2, screen, null, handler);
		assertEquals(2, await(documents).size());
		// Both title and summary come from the ask text.
		assertEquals("高血压饮食", documents.get().get(1).getTitle());
		assertEquals("高血压饮食", documents.get().get(1).getSummary());

		for (DocumentEntity document : documents.get()) {
			succeed(h -> cases().addFavoriteAsk(document.getDocumentId(), screen, h));
		}
		documents.set(null);
		// One per page returns one document, while the total still counts both favourites.
		cases().searchKeep(1, 1, id(me), screen, handler);
		assertEquals(1, await(documents).size());
		assertEquals(Integer.valueOf(2), total.get());
	}

	@Test
	public void aRepeatedSearchKeepsOneLogEntryOnTop() throws Exception {
		cases().saveMedicalcaseSearchLog("胸闷");
		cases().saveMedicalcaseSearchLog("咳嗽");
		// The sleep gives the repeated keyword a later time than "咳嗽", so it sorts first.
		Thread.sleep(5);
		cases().saveMedicalcaseSearchLog("胸闷");

		List<SearchLogEntity> log = cases().getMedicalcaseSearchLogList();
		// The repeat keeps one entry for "胸闷", giving two entries for three saves.
		assertEquals(2, log.size());
		assertEquals("胸闷", log.get(0).getKeyword());
		assertEquals(Integer.valueOf(1), log.get(0).getSearchTimes());
		cases().clearSearchLog();
		assertTrue(cases().getMedicalcaseSearchLogList().isEmpty());
	}

	@Test
	public void filesGoUpOneAfterAnotherAndAMissingOneEndsTheBatch() throws Exception {
		List<String> files = new ArrayList<String>();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			File file = new File(screen.getCacheDir(), name);
			// Each file's bytes are its name, so the server copy can be compared by content.
			Files.write(file.toPath(), name.getBytes());
			files.add(file.getPath());
		}
		final AtomicReference<List<String>> uploaded = new AtomicReference<List<String>>();
		// The callback gets the server keys in upload order, so entry 1 is b.jpg.
		cases().uploadFiles(screen, files, urls -> uploaded.set(urls));
		assertEquals(2, await(uploaded).size());
		assertEquals("b.jpg", new String(server.store.file(uploaded.get().get(1))));

		final AtomicReference<String> missing = new AtomicReference<String>();
		cases().uploadFiles(screen, new ArrayList<String>(Arrays.asList("/no/such.jpg")),
				urls -> missing.set(String.valueOf(urls)));
		// A missing file gives the callback null. String.valueOf turns it into "null", so await
		// sees a value instead of waiting on null.
		assertEquals("null", await(missing));
	}
}
