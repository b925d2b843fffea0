/*
 * Tests profile completion, the profile screen and its edits, and the settings screen, each
 * against a YaltaServer started per test. setUp creates a certified doctor through MainTestSupport
 * and adds one other hospital and an introduction. Each test may change the doctor's fields before
 * logIn. The screens' changes are then checked on the doctor object, in the server store, in
 * BaseApplication and in the "userInfo" preferences. start opens a screen, next returns the intent
 * that screen started, and text reads a view's text.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.MainTestSupport.idle;
import static net.kk.yalta.MainTestSupport.next;
import static net.kk.yalta.MainTestSupport.start;
import static net.kk.yalta.MainTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.kk.yalta.MainTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.server.MainActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsTest {
	private YaltaServer server;
	/**
	 * The server's record of the doctor; screen actions update it in place, so assertions read its
	 * fields directly.
	 */
	private JsonObject doctor;

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		doctor = MainTestSupport.doctor(server, "王医生", MainActions.CERTIFIED);
		JsonObject other = new JsonObject();
		other.addProperty("hospitalname", "社区医院");
		other.addProperty("deptname", "全科");
		// One entry in otherhospitallist, which becomes the single row of lv_other_hospital.
		doctor.add("otherhospitallist", new JsonArray());
		doctor.getAsJsonArray("otherhospitallist").add(other);
		doctor.addProperty("introducetext", "擅长高血压");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Replaces a field's text, including with "" to test a required field.
	 */
	private static void type(android.app.Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	@Test
	public void completingTheProfileSendsItForReview() throws Exception {
		// Status INCOMPLETE leads to the fill-in form in ImproveDataActivity.
		doctor.addProperty("status", MainActions.INCOMPLETE);
		doctor.addProperty("title", "医师");
		MainTestSupport.logIn(server, doctor);
		ImproveDataActivity improve = start(ImproveDataActivity.class);
		// The form is filled from the server, so the test waits for the name before editing.
		YaltaTestSupport.waitFor(() -> "王医生".equals(text(improve, R.id.et_name)));
		assertEquals("医师", text(improve, R.id.et_title));
		// An empty department makes commit stop with a toast, and the screen stays open.
		type(improve, R.id.et_department, "");
		improve.findViewById(R.id.btn_commit).performClick();
		assertEquals("科室不能为空", ShadowToast.getTextOfLatestToast());
		type(improve, R.id.et_title, "副主任医师");
		type(improve, R.id.et_department, "心内科");
		type(improve, R.id.et_department_phone, "+86-571-88888888");
		improve.findViewById(R.id.btn_commit).performClick();
		// A complete commit finishes the screen and starts MainActivity.
		YaltaTestSupport.waitFor(improve::isFinishing);
		assertEquals(MainActivity.class.getName(), next(improve).getComponent().getClassName());
		// The server moved the status from INCOMPLETE to IN_REVIEW and stored the typed title,
		// department and phone.
		assertEquals(MainActions.IN_REVIEW, doctor.get("status").getAsInt());
		assertEquals("副主任医师", doctor.get("title").getAsString());
		assertEquals("心内科", doctor.get("dept").getAsString());
		assertEquals("+86-571-88888888", doctor.get("deptphone").getAsString());
		assertEquals(MainActions.IN_REVIEW, BaseApplication.getInstance().getStatus());
		String stored = improve.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("logininfo", "");
		// The saved logininfo JSON text must hold a status of 2, so the new status also survives
		// in preferences.
		assertTrue(stored, stored.contains("\"status\":2"));
	}

	@Test
	public void theProfileShowsTheDoctorAndItsChangesGoToTheServer() throws Exception {
		MainTestSupport.logIn(server, doctor);
		PerfectBaseInfoActivity profile = start(PerfectBaseInfoActivity.class, new Intent().putExtra("TAG", "RequestingNetwork"));
		// tv_doctor_introduction can be null until its tab has been built, so the null check comes
		// before the text is read.
		YaltaTestSupport.waitFor(() -> profile.findViewById(R.id.tv_doctor_introduction) != null
				&& "擅长高血压".equals(text(profile, R.id.tv_doctor_introduction)));
		assertEquals("王医生", ((TextView) profile.findViewById(R.id.fl_user_info).findViewById(R.id.tv_name)).getText().toString());
		profile.findViewById(R.id.iv_edit_content).performClick();
		Intent edit = next(profile);
		// The edit button hands the current introduction to EditContentActivity under
		// "self_introduction".
		assertEquals("擅长高血压", edit.getStringExtra("self_introduction"));
		EditContentActivity content = start(EditContentActivity.class, edit);
		type(content, R.id.et_content, "擅长高血压和糖尿病");
		content.findViewById(R.id.confirm).performClick();
		YaltaTestSupport.waitFor(content::isFinishing);
		// Confirm ends with result code 300 after the server stores the new introduction.
		assertEquals(300, shadowOf(content).getResultCode());
		assertEquals("擅长高血压和糖尿病", doctor.get("introducetext").getAsString());

		((RadioGroup) profile.findViewById(R.id.rg_list)).check(R.id.rb_institution);
		// The institution tab, checked above, replaces the basic info for this doctor, whose
		// status is CERTIFIED from setUp.
		idle();
		assertEquals("所在机构信息", text(profile, R.id.tv_name));
		// The hospital name comes from the doctor made by MainTestSupport.doctor; setUp does not
		// set it.
		assertEquals("市第一医院", text(profile, R.id.tv_hospital_name));
		ListView others = (ListView) profile.findViewById(R.id.lv_other_hospital);
		assertEquals(1, others.getAdapter().getCount());
		assertTrue(MainTestSupport.texts(others).contains("社区医院"));
		// Editing another hospital goes through a notice screen and then an input screen, each
		// started from the previous screen's next intent.
		others.getChildAt(0).findViewById(R.id.iv_edit).performClick();
		UpdateDoctorHosInfoActivity notice = start(UpdateDoctorHosInfoActivity.class, next(profile));
		notice.findViewById(R.id.btn_confirm).performClick();
		UpdateDoctorHosInfoInputActivity apply = start(UpdateDoctorHosInfoInputActivity.class, next(notice));
		type(apply, R.id.et_phone, "123");
		apply.findViewById(R.id.btn_submit).performClick();
		// "123" fails the phone check with a toast, and the screen stays open.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.et_phone, "19912345678");
		apply.findViewById(R.id.btn_submit).performClick();
		// A valid phone finishes the screen at once, but the success toast comes later, so it is
		// polled.
		assertTrue(apply.isFinishing());
		YaltaTestSupport.waitFor(() -> "申请已提交，客服将与您联系".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("19912345678", server.store.list(MainActions.HOSPITAL_APPLIES).get(0).get("phone").getAsString());
	}

	@Test
	public void anUncertifiedDoctorStaysOnTheBasicInfo() throws Exception {
		// IN_REVIEW replaces the CERTIFIED status set in setUp.
		doctor.addProperty("status", MainActions.IN_REVIEW);
		MainTestSupport.logIn(server, doctor);
		PerfectBaseInfoActivity profile = start(PerfectBaseInfoActivity.class, new Intent().putExtra("TAG", "RequestingNetwork"));
		YaltaTestSupport.waitFor(() -> profile.findViewById(R.id.tv_doctor_introduction) != null);
		((RadioGroup) profile.findViewById(R.id.rg_list)).check(R.id.rb_institution);
		idle();
		// For a doctor in review, the institution tab shows a dialog, rb_info stays checked, and
		// the hospital list is not built.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((RadioButton) profile.findViewById(R.id.rb_info)).isChecked());
		assertNull(profile.findViewById(R.id.lv_other_hospital));
	}

	@Test
	public void aTabTappedAfterTheProfileFailedToLoadKeepsTheBasicInfo() throws Exception {
		MainTestSupport.logIn(server, doctor);
		// Stopping the server before the screen starts makes its profile request fail with the
		// network toast.
		server.stop();
		PerfectBaseInfoActivity profile = start(PerfectBaseInfoActivity.class, new Intent().putExtra("TAG", "RequestingNetwork"));
		YaltaTestSupport.waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		((RadioGroup) profile.findViewById(R.id.rg_list)).check(R.id.rb_institution);
		idle();
		// After the failed load, the tab change does not take effect and the title stays on the
		// basic info label.
		assertEquals("基本信息", text(profile, R.id.tv_name));
	}

	@Test
	public void settingsOpenTheirPagesAndLogOut() throws Exception {
		// logIn returns the token, which is used at the end to check that the server dropped it.
		String token = MainTestSupport.logIn(server, doctor);
		SettingActivity settings = start(SettingActivity.class, new Intent().putExtra("phone", "13800000000"));
		assertEquals("13800000000", text(settings, R.id.tv_phone));
		assertEquals("1.0", text(settings, R.id.tv_code));
		// Each pair links a settings row to the screen its click must start; next(settings) reads
		// one intent per click.
		Object[][] rows = { { R.id.rl_mybank, MyAcountActivity.class }, { R.id.rl_history, HistoryTransaction.class },
				{ R.id.rl_termsofservice, TermsOfServiceActivity.class }, { R.id.rl_privacypolicy, PrivacypolicyActivity.class },
				{ R.id.rl_feedback, FeedbackActivity.class } };
		for (Object[] row : rows) {
			settings.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), next(settings).getComponent().getClassName());
		}
		assertEquals("历史交易", text(start(HistoryTransaction.class), R.id.tv_title));
		PrivacypolicyActivity privacy = start(PrivacypolicyActivity.class);
		assertEquals("隐私政策", text(privacy, R.id.tv_title));
		// The privacy page loads its text into the WebView through loadDataWithBaseURL, so the
		// shadow's last data must contain the title text.
		assertTrue(shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("隐私政策"));

		// Logout finishes settings and opens LoginActivity. It also removes the server's "token:"
		// entry, clears userInfoBean, and saves loginState 0 in preferences.
		settings.findViewById(R.id.tv_logout).performClick();
		YaltaTestSupport.waitFor(settings::isFinishing);
		assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
		assertNull(server.store.value("token:" + token));
		assertNull(BaseApplication.getInstance().userInfoBean);
		String stored = settings.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("logininfo", "");
		assertTrue(stored, stored.contains("\"loginState\":0"));
	}
}
