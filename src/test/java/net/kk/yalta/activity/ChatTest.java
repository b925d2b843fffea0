/*
 * Robolectric tests for the consultation chat and the screens around it: a patient's list of
 * consultations, text and picture replies, cards posted from the patient side, quick-reply
 * phrases, and taking an open question. Each test gets a fresh fake server with one certified
 * doctor logged in. Asks are created with MainActions.ask, and tests check both the screens and
 * the stored records; the server changes those records in place, so a held JsonObject shows new
 * status, unread or content values. The Gallery provider plays the phone's picture store, while
 * drag and rows feed touch gestures and count adapter rows.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.MainTestSupport.idle;
import static net.kk.yalta.MainTestSupport.next;
import static net.kk.yalta.MainTestSupport.start;
import static net.kk.yalta.MainTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.kk.yalta.MainTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.server.MainActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private YaltaServer server;
	private JsonObject doctor;
	/**
	 * The logged-in doctor's id, used to assign asks and phrases to him.
	 */
	private int me;

	/** The phone's gallery: one picture, its file under _data. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set the file before Robolectric creates the provider; every query
		 * returns this one path.
		 */
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One row whose DATA column holds the file path of the picture to be sent.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture.getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		doctor = MainTestSupport.doctor(server, "王医生", MainActions.CERTIFIED);
		me = doctor.get("id").getAsInt();
		MainTestSupport.logIn(server, doctor);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Opens the chat for an ask and waits until its title has text, the sign that its data has
	 * loaded.
	 */
	private ChatActivity chat(JsonObject ask) throws Exception {
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("id", ask.get("id").getAsString()));
		YaltaTestSupport.waitFor(() -> text(chat, R.id.exchange_title).length() > 0);
		return chat;
	}

	private static int rows(ListView list) {
		// Counts zero while the list has no adapter yet, so waits can poll before the first load
		// ends.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private List<JsonObject> chats() {
		return server.store.list(MainActions.CHATS);
	}

	/**
	 * Sends a down, one move and an up at the same instant at y = 10, which listeners see as a
	 * horizontal drag from fromX to toX.
	 */
	private static void drag(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void aPatientsConsultationsOpenTheChatAndAreMarkedRead() throws Exception {
		JsonObject first = MainActions.ask(server.store, 501, "张三", "头痛三天", me);
		// Both asks come from the same patient and are assigned to me; the second is the newer
		// one.
		JsonObject second = MainActions.ask(server.store, 501, "张三", "又头痛", me);
		AndPatientAdvisoryActivity list = start(AndPatientAdvisoryActivity.class,
				new Intent().putExtra("nickname", "张三").putExtra("userid", 501));
		assertEquals("与患者张三的咨询", text(list, R.id.tv_title));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.patient_listView)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter with headers, so data rows are counted on the
		// wrapped adapter.
		YaltaTestSupport.waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 2);
		idle();
		// the newest first: a tap opens its chat and marks it read
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Intent chat = next(list);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(second.get("id").getAsString(), chat.getStringExtra("id"));
		// The held ask object itself changes when the server marks it read.
		YaltaTestSupport.waitFor(() -> second.get("unread").getAsInt() == 0);
		// the other's badge dragged away marks it read too
		View badge = rows.getChildAt(2).findViewById(R.id.tv_points);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Dragging the badge 500 pixels to the right pulls it away.
		drag(badge, 0, 500);
		YaltaTestSupport.waitFor(() -> first.get("unread").getAsInt() == 0);
	}

	@Test
	public void theDoctorRepliesWithText() throws Exception {
		JsonObject ask = MainActions.ask(server.store, 501, "张三", "头痛三天", me);
		ChatActivity chat = chat(ask);
		assertEquals("张三", text(chat, R.id.exchange_title));
		ListView list = (ListView) chat.findViewById(R.id.lv_conversation);
		// Before any reply, only the question shows.
		assertEquals(1, rows(list));
		// The reply bar is visible because the ask is assigned to me.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_comment).getVisibility());
		((EditText) chat.findViewById(R.id.text_input)).setText("多喝水，注意休息");
		chat.findViewById(R.id.text_send).performClick();
		YaltaTestSupport.waitFor(() -> rows(list) == 2);
		idle();
		assertTrue(MainTestSupport.texts(list).contains("多喝水，注意休息"));
		assertEquals(MainActions.ANSWERED, ask.get("status").getAsInt());
		// The reply is the second chat record and has usertype 3, whereas card() posts with
		// usertype 1.
		assertEquals(3, chats().get(1).getAsJsonObject("data").get("usertype").getAsInt());
	}

	/** A message the patients' app leaves in a chat: a card of this type, referring to refId. */
	private void card(JsonObject ask, int type, int refId, String title) {
		JsonObject data = new JsonObject();
		data.addProperty("usertype", 1);
		data.addProperty("title", title);
		data.addProperty("content", title + "内容");
		JsonObject card = new JsonObject();
		card.add("askid", ask.get("id"));
		// Timestamped now, so each card follows the question in the chat.
		card.addProperty("time", System.currentTimeMillis());
		card.addProperty("type", type);
		card.addProperty("refid", refId);
		card.add("data", data);
		server.store.insert(MainActions.CHATS, card);
	}

	@Test
	public void theChatsCardsOpenThePatientsPages() throws Exception {
		JsonObject ask = MainActions.ask(server.store, 501, "张三", "头痛", me);
		// The type 3 card refers to health record 77; the type 4 card refers to the ask itself.
		card(ask, 3, 77, "健康档案");
		card(ask, 4, ask.get("id").getAsInt(), "分析报告");
		ChatActivity chat = chat(ask);
		ListView list = (ListView) chat.findViewById(R.id.lv_conversation);
		// Three rows: the question followed by the two cards.
		YaltaTestSupport.waitFor(() -> rows(list) == 3);
		idle();
		list.getChildAt(0).findViewById(R.id.cover_user_answerself).performClick();
		Intent patient = next(chat);
		assertEquals(PatientDetailActivity.class.getName(), patient.getComponent().getClassName());
		// The asker's cover passes the patient id as a string, together with the name.
		assertEquals("501", patient.getStringExtra("patientId"));
		assertEquals("张三", patient.getStringExtra("name"));
		assertEquals("健康档案", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.tv_helpanswer_text)).getText().toString());
		list.getChildAt(1).findViewById(R.id.ll_helpanswer).performClick();
		Intent health = next(chat);
		assertEquals(PatientHealthyActivity.class.getName(), health.getComponent().getClassName());
		assertEquals(501L, health.getLongExtra("userid", 0));
		// The card's refid comes back as "relativeid" and the patient as "userid", both as longs.
		assertEquals(77L, health.getLongExtra("relativeid", 0));
		list.getChildAt(2).findViewById(R.id.ll_asker).performClick();
		// The type 4 card opens with the ask's id under "patientId".
		assertEquals(ask.get("id").getAsString(), next(chat).getStringExtra("patientId"));
	}

	@Test
	public void picturesGoOutFromTheGalleryAndTheCamera() throws Exception {
		JsonObject ask = MainActions.ask(server.store, 501, "张三", "皮疹", me);
		ChatActivity chat = chat(ask);
		// A temporary file holding three bytes, which the upload must carry unchanged.
		Gallery.picture = File.createTempFile("rash", ".jpg");
		try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		// Registers the provider under the authority that the picked URI uses.
		Robolectric.buildContentProvider(Gallery.class).create("net.kk.yalta.gallery");
		chat.findViewById(R.id.ll_gallery).performClick();
		Intent pick = next(chat);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with a content URI of that authority, which the provider resolves to
		// the file.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://net.kk.yalta.gallery/1")));
		// The upload shows up as a second chat record.
		YaltaTestSupport.waitFor(() -> chats().size() == 2);
		String src = chats().get(1).getAsJsonObject("data").getAsJsonObject("inputcontent").get("src").getAsString();
		// The part of src after "/files/", whose length of 7 is skipped, names the file in the
		// store; it must hold the three bytes.
		assertEquals(3, server.store.file(src.substring(src.indexOf("/files/") + 7)).length);

		chat.findViewById(R.id.ll_photo).performClick();
		Intent camera = next(chat);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the photo where it was asked to
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "aa.png"))) {
			out.write(new byte[] { 4, 5, 6, 7 });
		}
		// The camera's result carries no data, so the photo is read from the file written above.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		YaltaTestSupport.waitFor(() -> chats().size() == 3);
		ListView list = (ListView) chat.findViewById(R.id.lv_conversation);
		YaltaTestSupport.waitFor(() -> rows(list) == 3);
	}

	@Test
	public void quickRepliesAreKeptAndFillTheInput() throws Exception {
		JsonObject phrase = new JsonObject();
		phrase.addProperty("content", "请按时服药");
		// One system phrase, shown in the list that cannot be swiped.
		server.store.insert(MainActions.SYSTEM_PHRASES, phrase);
		JsonObject ask = MainActions.ask(server.store, 501, "张三", "头痛", me);
		ChatActivity chat = chat(ask);
		// Opens quick replies; its intent is kept so the result can be delivered to the chat
		// later.
		chat.findViewById(R.id.ll_reply).performClick();
		Intent quick = next(chat);

		// Adds a phrase of my own through the add screen before the list opens.
		AddReplyActivity add = start(AddReplyActivity.class);
		((EditText) add.findViewById(R.id.et_content)).setText("明天来复诊");
		add.findViewById(R.id.btn_confirm).performClick();
		YaltaTestSupport.waitFor(add::isFinishing);

		QuicklyReplyActivity replies = start(QuicklyReplyActivity.class, quick);
		ListView system = (ListView) replies.findViewById(R.id.item_list_view);
		SwipeMenuListView own = (SwipeMenuListView) replies.findViewById(R.id.item_list_default);
		// One system phrase and one of my own.
		YaltaTestSupport.waitFor(() -> rows(system) == 1 && rows(own) == 1);
		idle();
		own.performItemClick(own.getChildAt(0), 0, 0);
		// Picking a phrase finishes the screen with result code 202 and the text under "content".
		assertEquals(202, shadowOf(replies).getResultCode());
		Intent picked = shadowOf(replies).getResultIntent();
		assertEquals("明天来复诊", picked.getStringExtra("content"));
		// Handing that result back to the chat fills the input field.
		shadowOf(chat).receiveResult(quick, 202, picked);
		assertEquals("明天来复诊", text(chat, R.id.text_input));

		// swiped to the left, the doctor's own phrase offers edit and delete
		QuicklyReplyActivity again = start(QuicklyReplyActivity.class);
		SwipeMenuListView list = (SwipeMenuListView) again.findViewById(R.id.item_list_default);
		YaltaTestSupport.waitFor(() -> rows(list) == 1);
		idle();
		// Dragging from near the right edge to x = 5 swipes the first row to the left to reveal
		// its menu.
		drag(list, list.getWidth() - 5, 5);
		idle();
		((ViewGroup) list.getChildAt(0)).getChildAt(2).performClick();
		YaltaTestSupport.waitFor(() -> server.store.list(MainActions.PHRASES).isEmpty());
	}

	@Test
	public void anOwnPhraseIsEdited() throws Exception {
		JsonObject phrase = new JsonObject();
		// The phrase belongs to me, so it appears among my own phrases.
		phrase.addProperty("doctorid", me);
		phrase.addProperty("content", "明天来复诊");
		server.store.insert(MainActions.PHRASES, phrase);
		AddReplyActivity edit = start(AddReplyActivity.class,
				new Intent().putExtra("id", phrase.get("id").getAsLong()).putExtra("content", "明天来复诊"));
		assertEquals("明天来复诊", text(edit, R.id.et_content));
		((EditText) edit.findViewById(R.id.et_content)).setText("后天来复诊");
		edit.findViewById(R.id.btn_confirm).performClick();
		YaltaTestSupport.waitFor(edit::isFinishing);
		// The stored phrase's content is changed in place.
		assertEquals("后天来复诊", phrase.get("content").getAsString());
	}

	@Test
	public void anOpenQuestionIsTakenFromTheQuestionsTab() throws Exception {
		// Doctor id 0 leaves the question open, not assigned to anyone.
		JsonObject ask = MainActions.ask(server.store, 503, "王五", "发烧", 0);
		MainActivity main = MainTabsTest.startMain();
		((RadioGroup) main.findViewById(R.id.rg_home)).check(R.id.rb_3);
		idle();
		YaltaTestSupport.waitFor(() -> MainTabsTest.rows(main, R.id.question_listView) == 1);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.question_listView)).getRefreshableView();
		idle();
		// Child 1 is the first data row, after the list's header.
		list.getChildAt(1).findViewById(R.id.btn_reply).performClick();
		// Confirms the take through the dialog's btn_neg button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		YaltaTestSupport.waitFor(() -> ask.get("doctorid").getAsInt() == me);
		Intent[] opened = new Intent[1];
		// next stays null until the chat is started, so the wait keeps the intent once it appears.
		YaltaTestSupport.waitFor(() -> (opened[0] = next(main)) != null);
		assertEquals(ChatActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(ask.get("id").getAsString(), opened[0].getStringExtra("id"));
		// Taking the question sets its status to TAKEN.
		assertEquals(MainActions.TAKEN, ask.get("status").getAsInt());
	}

	@Test
	public void anOpenQuestionIsTakenInItsChat() throws Exception {
		JsonObject ask = MainActions.ask(server.store, 503, "王五", "发烧", 0);
		ChatActivity chat = chat(ask);
		// For an open question, the take bar is shown and the reply bar is hidden.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_update).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.ll_comment).getVisibility());
		chat.findViewById(R.id.ll_update).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		// Once the question is taken, the reply bar appears.
		YaltaTestSupport.waitFor(() -> chat.findViewById(R.id.ll_comment).getVisibility() == View.VISIBLE);
		assertEquals(me, ask.get("doctorid").getAsInt());
	}
}
