/*
 * Walks the line-referral flow across its screens: picking a patient, a chronic-disease doctor,
 * and a visit day and time of day, then sending the referral and checking the server's stored row.
 * Robolectric does not run the screens a click starts, so each test starts the next screen itself
 * with the captured intent. It then hands that screen's result intent back to the referral screen.
 * setUp seeds three doctors: a logged-in certified doctor with one patient of his own, a colleague
 * flagged for chronic-disease care with duty every weekday, and a third certified doctor without
 * the flag. Other tests cover a full time of day, moving to another day, and the empty patient
 * list of a doctor in review.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.MainTestSupport.idle;
import static net.kk.yalta.MainTestSupport.next;
import static net.kk.yalta.MainTestSupport.start;
import static net.kk.yalta.MainTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;

import net.kk.yalta.MainTestSupport;
import net.kk.yalta.PatientTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.server.MainActions;
import net.kk.yalta.server.PatientActions;
import net.kk.yalta.server.YaltaServer;
import net.kk.yalta.view.KCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LineReferralTest {
	private YaltaServer server;
	private JsonObject colleague;
	private int patient;
	/**
	 * Tomorrow keeps the chosen day in the future; it may fall in the next calendar month, which
	 * chooseTomorrow handles.
	 */
	private final LocalDate day = LocalDate.now().plusDays(1);

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		String token = MainTestSupport.logIn(server, MainTestSupport.doctor(server, "王医生", MainActions.CERTIFIED));
		// my patient, in the patients' area's tables
		patient = PatientTestSupport.patient(server, "赵六");
		PatientTestSupport.seed(server, PatientActions.MY_PATIENTS, "doctor", token, "patientid", patient);
		colleague = MainTestSupport.doctor(server, "李医生", MainActions.CERTIFIED);
		// Of the three doctors only this one carries the flag, and the doctor list is expected to
		// show just one row.
		colleague.addProperty("isncds", true);
		MainTestSupport.doctor(server, "赵医生", MainActions.CERTIFIED);
		// on duty every day: two places in the morning, one in the evening
		for (int weekday = 1; weekday <= 7; weekday++) {
			JsonObject duty = new JsonObject();
			duty.add("doctorid", colleague.get("id"));
			duty.addProperty("weekday", weekday);
			duty.addProperty("onduty", true);
			// Two morning places, one evening place and no afternoon ones, so a single booking
			// fills the evening.
			duty.addProperty("morning", 2);
			duty.addProperty("evening", 1);
			server.store.insert(MainActions.DUTIES, duty);
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Chooses tomorrow on the doctor's calendar. */
	private ChooseTime4LineReferral chooseTomorrow(Intent intent) throws Exception {
		ChooseTime4LineReferral time = start(ChooseTime4LineReferral.class, intent);
		KCalendar calendar = (KCalendar) time.findViewById(R.id.calendar);
		TextView cell = (TextView) calendar.findViewWithTag(day.toString());
		// marked days show in blue
		YaltaTestSupport.waitFor(() -> cell.getCurrentTextColor() == Color.rgb(0, 120, 215));
		// When tomorrow is in the next month, the calendar shown first lacks it, so the calendar
		// moves forward once and the cell is looked up again by its tag.
		if (day.getMonthValue() != calendar.getCalendarMonth()) {
			time.findViewById(R.id.calendar_next_month).performClick();
		}
		calendar.findViewWithTag(day.toString()).performClick();
		return time;
	}

	@Test
	public void aPatientIsReferredToADoctorsDuty() throws Exception {
		LineReferralActivity referral = start(LineReferralActivity.class);
		referral.findViewById(R.id.btn_commit).performClick();
		// With nothing chosen, committing first asks for a patient.
		assertEquals("请选择一个患者", ShadowToast.getTextOfLatestToast());
		referral.findViewById(R.id.ll_time).performClick();
		// The time cannot be chosen before a doctor, since the time screen is opened with the
		// doctor's id.
		assertEquals("请选择一个医生", ShadowToast.getTextOfLatestToast());

		referral.findViewById(R.id.iv_patient).performClick();
		Intent patients = next(referral);
		assertEquals(MyPatientListActivity.class.getName(), patients.getComponent().getClassName());
		MyPatientListActivity mine = start(MyPatientListActivity.class, patients);
		ListView patientRows = ((PullToRefreshListView) mine.findViewById(R.id.lv_patient)).getRefreshableView();
		YaltaTestSupport.waitFor(() -> ((HeaderViewListAdapter) patientRows.getAdapter()).getWrappedAdapter().getCount() == 1);
		// Lets the list lay out its rows so getChildAt returns them.
		idle();
		// Position 1 is the first data row, because position 0 is the pull-to-refresh header.
		patientRows.performItemClick(patientRows.getChildAt(1), 1, 0);
		// The patient list's result intent is handed back by hand, as a real return would do.
		shadowOf(referral).receiveResult(patients, Activity.RESULT_OK, shadowOf(mine).getResultIntent());
		assertEquals("赵六", text(referral, R.id.tv_patient_name));
		assertEquals("女", text(referral, R.id.tv_patient_sex));

		referral.findViewById(R.id.iv_doctor).performClick();
		Intent doctors = next(referral);
		MyDoctorListActivity list = start(MyDoctorListActivity.class, doctors);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_doctor)).getRefreshableView();
		// only the doctors of the chronic-disease care
		YaltaTestSupport.waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 1);
		idle();
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		shadowOf(referral).receiveResult(doctors, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("李医生", text(referral, R.id.tv_doctor_name));

		referral.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择医生的就诊时间", ShadowToast.getTextOfLatestToast());
		referral.findViewById(R.id.ll_time).performClick();
		Intent choose = next(referral);
		// The time screen is opened for the chosen colleague's id.
		assertEquals(colleague.get("id").getAsLong(), choose.getLongExtra("doctorId", 0));
		ChooseTime4LineReferral time = chooseTomorrow(choose);
		RadioButton morning = (RadioButton) time.findViewById(R.id.rb_moring);
		YaltaTestSupport.waitFor(morning::isChecked);
		// The duty has no afternoon places, so that choice is hidden; the morning, which still has
		// places, is picked by itself.
		assertEquals(View.GONE, time.findViewById(R.id.rb_afternoon).getVisibility());
		time.findViewById(R.id.btn_sure).performClick();
		shadowOf(referral).receiveResult(choose, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		// The chosen day and time of day come back joined in the time row's text.
		assertEquals(day + "，上午", text(referral, R.id.tv_time));

		((EditText) referral.findViewById(R.id.et_contant)).setText("血压控制不佳");
		// The counter shows typed length over the limit: six characters typed give 6/200.
		assertEquals("6/200", text(referral, R.id.tv_et_count));
		referral.findViewById(R.id.btn_commit).performClick();
		YaltaTestSupport.waitFor(referral::isFinishing);
		// After sending, the referral screen opens the message center and finishes.
		assertEquals(MessageCenterActivity.class.getName(), next(referral).getComponent().getClassName());
		JsonObject sent = server.store.list(MainActions.REFERRALS).get(0);
		assertEquals(String.valueOf(patient), sent.get("patientid").getAsString());
		assertEquals(day.toString(), sent.get("servicedate").getAsString());
		// The morning is sent as servicetime 1.
		assertEquals("1", sent.get("servicetime").getAsString());
		assertEquals("血压控制不佳", sent.get("description").getAsString());
	}

	@Test
	public void aFullTimeOfDayCannotBeChosen() throws Exception {
		JsonObject booked = new JsonObject();
		booked.add("doctorid", colleague.get("id"));
		booked.addProperty("servicedate", day.toString());
		// The evening's one place is taken by this booking, which the full evening label below
		// confirms.
		booked.addProperty("servicetime", 3);
		server.store.insert(MainActions.REFERRALS, booked);
		ChooseTime4LineReferral time = chooseTomorrow(new Intent().putExtra("doctorId", colleague.get("id").getAsLong()));
		RadioButton evening = (RadioButton) time.findViewById(R.id.rb_evening);
		YaltaTestSupport.waitFor(() -> evening.getText().toString().equals("晚上（已满）"));
		assertFalse(evening.isChecked());
		// The full evening stays unchecked and cannot be clicked, so the morning is preselected
		// instead.
		assertFalse(evening.isClickable());
		assertTrue(((RadioButton) time.findViewById(R.id.rb_moring)).isChecked());
	}

	@Test
	public void anotherDayWithTheSameTimeOfDayOpenReturnsThatTime() throws Exception {
		// The day after tomorrow may lie one month past tomorrow's, hence the month check below.
		LocalDate later = day.plusDays(1);
		// both evenings are booked: only the morning is open on either day
		for (LocalDate date : new LocalDate[] { day, later }) {
			PatientTestSupport.seed(server, MainActions.REFERRALS, "doctorid", colleague.get("id"), "servicedate", date.toString(), "servicetime", 3);
		}
		ChooseTime4LineReferral time = chooseTomorrow(new Intent().putExtra("doctorId", colleague.get("id").getAsLong()));
		RadioButton morning = (RadioButton) time.findViewById(R.id.rb_moring);
		YaltaTestSupport.waitFor(morning::isChecked);
		KCalendar calendar = (KCalendar) time.findViewById(R.id.calendar);
		if (later.getMonthValue() != calendar.getCalendarMonth()) {
			time.findViewById(R.id.calendar_next_month).performClick();
		}
		calendar.findViewWithTag(later.toString()).performClick();
		// Waiting again makes sure the later day's bookings have loaded before confirming.
		YaltaTestSupport.waitFor(morning::isChecked);
		time.findViewById(R.id.btn_sure).performClick();
		assertEquals(later.toString(), shadowOf(time).getResultIntent().getStringExtra("date"));
		// The result carries the later day and the morning code 1, not tomorrow.
		assertEquals(1, shadowOf(time).getResultIntent().getIntExtra("timeInt", 0));
	}

	@Test
	public void aDoctorInReviewPullsUpHisEmptyPatientList() throws Exception {
		// Logging in again replaces the session with a doctor still in review, who has no patients
		// of his own.
		MainTestSupport.logIn(server, MainTestSupport.doctor(server, "钱医生", MainActions.IN_REVIEW));
		LineReferralActivity referral = start(LineReferralActivity.class);
		referral.findViewById(R.id.iv_patient).performClick();
		MyPatientListActivity mine = start(MyPatientListActivity.class, next(referral));
		// An empty list shows the default picture.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_default).getVisibility());
		mine.onPullUpToRefresh((PullToRefreshListView) mine.findViewById(R.id.lv_patient));
		// Pulling up on an empty list only reports that there is no more data.
		assertEquals("没有数据啦", text(mine, R.id.refresh_Textview_buttom));
	}
}
