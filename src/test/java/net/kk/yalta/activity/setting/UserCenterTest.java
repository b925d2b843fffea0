/*
 * Exercises the user centre and the screens it leads to, for a doctor seeded in setUp with a rate,
 * favourite count, QR and statistics file URLs and a specialty. Navigation is checked through the
 * intents each click queues, and the started page is then built from that same intent to check
 * what it loads. Server-side effects (edited specialty, removed favourite, logout) are read back
 * from the seeded records, which the test server shares. Other tests cover an ended session, the
 * settings screen and its logout, swipe-to-delete in the favourites list, and the document index.
 */
package net.kk.yalta.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.activity.login.LoginActivity;
import net.kk.yalta.activity.medicalcase.DocumentCaseActivity;
import net.kk.yalta.activity.medicalcase.DocumentIndexActivity;
import net.kk.yalta.activity.medicalcase.DocumentListActivity;
import net.kk.yalta.activity.rank.CaseAndReviewListActivity;
import net.kk.ui.components.ProgressHUD;
import net.kk.ui.components.SwipeListView;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.BizTestBase;
import net.kk.yalta.cons.YaltaConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The user centre and what it opens: favourites, specialty, QR and statistics pages, the settings and their screens; the document index. */
public class UserCenterTest extends BizTestBase {
	/**
	 * The seeded account shared with the server; its id is expected in the extras of most screens
	 * the centre opens.
	 */
	private JsonObject me;

	@Before
	public void signInADoctor() throws Exception {
		me = seedDoctor("13800000001", "secret", "张医生");
		me.addProperty("rate", "98%");
		me.addProperty("favoritecount", 2);
		// The QR and statistics URLs point at the test server so the web view's loaded address can
		// be compared to them exactly.
		me.addProperty("qrcode", server.url("/files/qr.png"));
		me.addProperty("tongji", server.url("/files/tongji.html"));
		me.addProperty("specialty", "高血压");
		signIn("13800000001", "secret");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Unlike the invite test's helper, the screen class is required here, so every click must
	 * start an explicit intent.
	 */
	private static Intent open(Activity from, int id, Class<?> screen) {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Stores an ask whose favorites array holds only this doctor's id, so it appears in that
	 * doctor's favourite list; the returned object is the stored record, later read for its id and
	 * its favorites.
	 */
	private JsonObject seedFavorite(String text) {
		JsonObject ask = new JsonObject();
		ask.addProperty("text", text);
		ask.addProperty("timestamp", 1500000000);
		JsonArray favorites = new JsonArray();
		favorites.add(me.get("id").getAsString());
		ask.add("favorites", favorites);
		return server.store.insert("ask", ask);
	}

	@Test
	public void theUserCentreShowsTheDoctorAndOpensItsPages() throws Exception {
		// The controller is kept so the centre can be stopped and restarted after the specialty is
		// edited.
		ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
		UserCenterActivity center = controller.get();
		// The doctor loads asynchronously; the name is the last thing checked before the other
		// fields are trusted.
		YaltaTestSupport.waitFor(() -> "张医生".equals(text(center, R.id.tv_pc_DoctorName)));
		assertEquals("2", text(center, R.id.tvFavorites));
		assertEquals("98%", text(center, R.id.tvGoodRates));
		// Without a team the centre shows a placeholder and hides the arrow that would lead to a
		// team page.
		assertEquals("暂无团队", text(center, R.id.uc_tv_ofteamname));
		assertEquals(View.GONE, center.findViewById(R.id.uc_iv_teamname_arrow).getVisibility());

		String userId = me.get("id").getAsString();
		assertEquals(userId, open(center, R.id.uc_layout_favorites, FavoriteDocumentListActivity.class).getStringExtra("userid"));
		// Type 0 opens the solved list and 1 the other one; both reach the same list activity,
		// told apart only by the list-type extra, which equals the loop index.
		for (int type = 0; type <= 1; type++) {
			Intent list = open(center, type == 0 ? R.id.uc_layout_solves : R.id.uc_layout_tanks, CaseAndReviewListActivity.class);
			assertEquals(userId, list.getStringExtra("doctorId"));
			assertEquals(type, list.getIntExtra("doctorCaseAndReviewListType", -1));
			assertEquals("98%", list.getStringExtra("rate"));
		}
		// Statistics and the QR code both open DoctorQRCodeActivity; only the extras decide the
		// title and the URL loaded.
		Intent statistics = open(center, R.id.uc_layout_statics, DoctorQRCodeActivity.class);
		assertEquals("我的统计", statistics.getStringExtra(DoctorQRCodeActivity.EXTRA_CODE_NAVIGATE_TITLE));
		Intent qrcode = open(center, R.id.tablerow_qrcode, DoctorQRCodeActivity.class);
		DoctorQRCodeActivity page = Robolectric.buildActivity(DoctorQRCodeActivity.class, qrcode).setup().get();
		assertEquals("二维码", text(page, R.id.tv_title));
		assertEquals(server.url("/files/qr.png"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		// A copy of the intent starts a second page, which must load the statistics URL instead of
		// the QR image.
		statistics = new Intent(statistics);
		page = Robolectric.buildActivity(DoctorQRCodeActivity.class, statistics).setup().get();
		assertEquals(server.url("/files/tongji.html"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

		open(center, R.id.ibSetting, SettingActivity.class);

		// the specialty is edited and shown when the centre is back
		Intent edit = open(center, R.id.tablerow_spicial, EditGootAtActivity.class);
		// The edit source extra tells the editing screen it was opened from the user centre.
		assertEquals(YaltaConstants.SOURCE_EDIT_USERCENTER, edit.getIntExtra("edit_source", 0));
		EditGootAtActivity goodAt = Robolectric.buildActivity(EditGootAtActivity.class, edit).setup().get();
		EditText field = (EditText) goodAt.findViewById(R.id.edit_et);
		assertEquals("高血压", field.getText().toString());
		field.setText("高血压, 冠心病");
		// The counter follows the text as it changes; for this 8-character text it shows 32.
		assertEquals("32", text(goodAt, R.id.edit_count));
		goodAt.findViewById(R.id.btn_commit).performClick();
		// Commit saves to the server and then finishes, so waiting for finish means the account is
		// already updated.
		YaltaTestSupport.waitFor(goodAt::isFinishing);
		assertEquals("高血压, 冠心病", me.get("specialty").getAsString());
		// Stopping and restarting makes the centre reload, which is how the new specialty reaches
		// its view.
		controller.pause().stop().restart().start().resume();
		YaltaTestSupport.waitFor(() -> "高血压, 冠心病".equals(text(center, R.id.tv_uc_ofspecial)));
	}

	@Test
	public void theDoctorsPagesStayClosedWhenTheCentreOpensAfterTheSessionEnded() throws Exception {
		// the server has ended the session: the centre's load is refused and the phone signs out
		me.remove("accesstoken");
		Robolectric.buildActivity(UserCenterActivity.class).setup();
		// The refused load ends in a dialog; the test only needs it to have appeared.
		YaltaTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Remembered so that the second centre's own refusal can be told apart by a different
		// latest dialog.
		Dialog signedOut = ShadowDialog.getLatestDialog();
		// opened again, the centre has no doctor, and its load is refused again
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		YaltaTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != signedOut);
		// Each of these rows needs a loaded doctor; with none, clicking them must start nothing.
		for (int id : new int[] { R.id.uc_layout_statics, R.id.tablerow_qrcode, R.id.uc_layout_solves, R.id.uc_layout_tanks }) {
			center.findViewById(id).performClick();
		}
		assertNull(shadowOf(center).getNextStartedActivity());
	}

	@Test
	public void theSettingsOpenTheOlderScreensAndLogOutToTheOlderLogin() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		open(settings, R.id.rl_change_password, ChangePasswordActivity.class);
		open(settings, R.id.rl_notify_setting, NotifyManagerActivity.class);
		open(settings, R.id.rl_invite_code, EnterInviteCodeActivity.class);
		open(settings, R.id.rl_wechat, WeChatActivity.class);
		settings.findViewById(R.id.rl_check_update).performClick();
		// The update check ends with a ProgressHUD whose message is asserted below.
		YaltaTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressHUD);
		assertEquals("已经是最新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

		// Logging out must finish the settings, open LoginActivity, clear the local account and
		// drop the server's access token.
		settings.findViewById(R.id.btn_logout).performClick();
		YaltaTestSupport.waitFor(settings::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertNull(BizLayer.getInstance().getUserModule().getCurrentAccount());
		// Only one account was seeded, so index 0 is this doctor's record.
		assertFalse(server.store.list("account").get(0).has("accesstoken"));
	}

	/**
	 * Sends a synthetic left drag at the row's vertical middle, starting 10 pixels inside the
	 * list's right edge and passing the halfway point 10 ms before the end; for a 480-wide list
	 * and distance 300 the x values are 470, 320, 170, 170.
	 */
	private static void swipeLeft(SwipeListView list, View row, int distance) {
		long now = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x - distance / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x - distance, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x - distance, y, 0));
	}

	@Test
	public void favouritesOpenTheirCaseAndASwipeRemovesOne() throws Exception {
		JsonObject kept = seedFavorite("高血压怎么办");
		JsonObject dropped = seedFavorite("头晕");
		FavoriteDocumentListActivity favorites = Robolectric.buildActivity(FavoriteDocumentListActivity.class,
				new Intent().putExtra("userid", me.get("id").getAsString())).setup().get();
		SwipeListView list = (SwipeListView) favorites.findViewById(R.id.keep_list);
		// Both favourites load from the server before the rows are counted.
		YaltaTestSupport.waitFor(() -> list.getChildCount() == 2);
		assertEquals("高血压怎么办", ((TextView) list.getChildAt(0).findViewById(R.id.tvDocumentTitle)).getText().toString());

		// Clicking a favourite must open its case, identified by the stored ask's id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent document = shadowOf(favorites).getNextStartedActivity();
		assertEquals(DocumentCaseActivity.class.getName(), document.getComponent().getClassName());
		assertEquals(kept.get("id").getAsString(), document.getStringExtra("medicalcaseId"));

		// a short swipe springs back; a full one shows the row's delete button
		View row = list.getChildAt(1);
		// A third of the delete button's width is below the snap point, so the row returns to a
		// scroll of 0.
		swipeLeft(list, row, list.getRightViewWidth() / 3);
		assertEquals(0, row.getScrollX());
		// Twice the width overshoots, and the row is held at exactly the button's width.
		swipeLeft(list, row, list.getRightViewWidth() * 2);
		assertEquals(list.getRightViewWidth(), row.getScrollX());
		// Deleting removes the row, scrolls it back, and takes the doctor's id out of only that
		// ask's favorites.
		row.findViewById(R.id.item_right).performClick();
		YaltaTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(0, row.getScrollX());
		assertEquals(0, dropped.getAsJsonArray("favorites").size());
		assertEquals(1, kept.getAsJsonArray("favorites").size());
	}

	@Test
	public void theDocumentIndexListsTheDepartmentsAndOpensOne() throws Exception {
		JsonObject department = new JsonObject();
		department.addProperty("name", "心内科");
		// The inserted department gets an id from the store, which the opened list must receive as
		// its extra.
		server.store.insert("dept", department);
		DocumentIndexActivity index = Robolectric.buildActivity(DocumentIndexActivity.class).setup().get();
		ListView departments = (ListView) index.findViewById(R.id.department_list);
		YaltaTestSupport.waitFor(() -> departments.getChildCount() == 1);
		assertEquals("心内科", ((TextView) departments.getChildAt(0).findViewById(R.id.info_item_tv)).getText().toString());
		departments.performItemClick(departments.getChildAt(0), 0, 0);
		Intent documents = shadowOf(index).getNextStartedActivity();
		assertEquals(DocumentListActivity.class.getName(), documents.getComponent().getClassName());
		assertEquals(department.get("id").getAsString(), documents.getStringExtra(DocumentListActivity.EXTRA_KEY_DEPARTMENTID));
	}
}
