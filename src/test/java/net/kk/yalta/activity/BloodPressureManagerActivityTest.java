/*
 * Robolectric tests for one patient's blood pressure screen and its date picker, run against the
 * fake server that PatientTestSupport provides. setUp seeds four measurements, at now and at one,
 * two and ten days back, and then starts the screen for that patient, so each test begins with the
 * default range loaded. Loads are asynchronous, so tests wait on list row counts, and those counts
 * show which measurements fall in the current range. The last test starts the picker on its own
 * with a fixed range and checks the day it answers.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.PatientTestSupport.patient;
import static net.kk.yalta.PatientTestSupport.rows;
import static net.kk.yalta.PatientTestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import net.kk.yalta.PatientTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.server.PatientActions;
import net.kk.yalta.server.YaltaServer;
import net.kk.yalta.utils.DataFormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BloodPressureManagerActivityTest extends PatientTestSupport {
	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used to place measurements and
	 * picked days relative to now.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Server id of the seeded patient; it is sent as the "userid" extra and expected back as the
	 * "patientId" extra.
	 */
	private int id;
	private BloodPressureManagerActivity activity;

	@Before
	public void setUp() throws Exception {
		id = patient(server, "小李");
		long now = System.currentTimeMillis();
		measure(now, "125/82", false, null);
		measure(now - DAY, "130/85", false, null);
		// This is the only uncomfortable measurement with a description, so selecting it is the
		// one way to make the description row appear.
		measure(now - 2 * DAY, "150/95", true, "头晕");
		// Ten days back lies outside the last week, which is why the first wait expects three rows
		// rather than four.
		measure(now - 10 * DAY, "120/80", false, null);
		// The screen is started only after seeding, so its first query already sees all four
		// records.
		activity = PatientTestSupport.start(BloodPressureManagerActivity.class, new Intent().putExtra("userid", String.valueOf(id)));
	}

	/**
	 * Inserts one BP_DATA record. The "date" field is derived from the same time via timeToData,
	 * so both fields agree; heart rate, clock time and medicine are fixed because no test checks
	 * them.
	 */
	private void measure(long time, String bp, boolean uncomfortable, String description) {
		seed(server, PatientActions.BP_DATA, "patientid", id, "measuretime", time, "date", DataFormatUtils.timeToData(time),
				"time", "08:00", "bp", bp, "hr", "70", "medicine", true, "uncomfortable", uncomfortable,
				"description", description);
	}

	/**
	 * Reads the current text of a TextView on the screen under test; a view of another type makes
	 * the cast throw ClassCastException.
	 */
	private String text(int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	@Test
	public void showsTheLastWeekAndTheChosenMeasurement() throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.lv_blood_view);
		YaltaTestSupport.waitFor(() -> rows(list) == 3);
		assertEquals("小李", text(R.id.tv_patient_name));
		assertEquals("杭州,浙江", text(R.id.tv_patient_location));
		// Before any tap, the details shown are those of the newest measurement, which was
		// comfortable.
		assertEquals("否", text(R.id.tv_uncomfortable));

		// the list's first row is its header; the newest measurement comes first
		shadowOf(list).performItemClick(3);
		// Position 3 skips the header and lands on the third data row, the measurement from two
		// days back.
		assertEquals("是", text(R.id.tv_uncomfortable));
		assertEquals("头晕", text(R.id.tv_uncomfortable_discrip));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_uncomfortable_discrip).getVisibility());
	}

	@Test
	public void thePatientRowOpensThePatientPageAlsoWhenNoneIsOpen() throws Exception {
		// reached from the chronic-disease list, no patient page has been opened in this run
		PatientDetailActivity.instance = null;
		// Waits for the header to show the patient's name, which shows the first load has
		// finished, before tapping the row.
		YaltaTestSupport.waitFor(() -> "小李".equals(text(R.id.tv_patient_name)));
		activity.findViewById(R.id.ll_personinfo).performClick();
		// getNextStartedActivity returns the intent the screen started most recently, here the
		// patient page.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(PatientDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(String.valueOf(id), page.getStringExtra("patientId"));
	}

	@Test
	public void thePatientRowOpensThePatientPageAlsoWhenTheMeasurementsFailedToLoad() throws Exception {
		// Replaces only the "bpdata.query" handler with one that always answers with an error code
		// and message; other actions keep their handlers.
		server.register("bpdata.query", r -> YaltaServer.error(YaltaServer.CODE_ERROR, "系统繁忙"));
		// A new screen is needed because the one from setUp already loaded with the old handler.
		activity = PatientTestSupport.start(BloodPressureManagerActivity.class, new Intent().putExtra("userid", String.valueOf(id)));
		// The progress dialog closing marks that the failed load has been handled.
		YaltaTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.ll_personinfo).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(PatientDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(String.valueOf(id), page.getStringExtra("patientId"));
	}

	@Test
	public void aChosenRangeReloadsAndThePickersKeepItsDays() throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.lv_blood_view);
		YaltaTestSupport.waitFor(() -> rows(list) == 3);
		ShadowActivity shadow = shadowOf(activity);
		// The end day is yesterday, formatted in the dotted form that the picker answers with.
		String endDay = DataFormatUtils.timeToDataForDian(System.currentTimeMillis() - DAY);

		activity.findViewById(R.id.end_time).performClick();
		// Simulates the end picker returning that day under the "birthday" extra.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("birthday", endDay));
		assertEquals(endDay, text(R.id.tv_end_time));
		// the whole end day counts, today's measurement no longer
		YaltaTestSupport.waitFor(() -> rows(list) == 2);

		// both pickers see the end day that the screen shows, however often they are opened
		activity.findViewById(R.id.end_time).performClick();
		Intent end = shadow.getNextStartedActivity();
		// "showEndTime" carries the end in milliseconds; formatting it back must give the same
		// day.
		assertEquals(endDay, DataFormatUtils.timeToDataForDian(end.getLongExtra("showEndTime", 0)));
		activity.findViewById(R.id.start_time).performClick();
		Intent start = shadow.getNextStartedActivity();
		// The start picker receives the same end under "endtime" as its upper bound.
		assertEquals(endDay, DataFormatUtils.timeToDataForDian(start.getLongExtra("endtime", 0)));

		// Twelve days back reaches past the ten-day measurement, so the range from then to
		// yesterday holds three: one, two and ten days back.
		String startDay = DataFormatUtils.timeToDataForDian(System.currentTimeMillis() - 12 * DAY);
		shadow.receiveResult(start, Activity.RESULT_OK, new Intent().putExtra("birthday", startDay));
		YaltaTestSupport.waitFor(() -> rows(list) == 3);
	}

	@Test
	public void theDatePickerAnswersTheChosenDayWithinTheRange() {
		long start = DataFormatUtils.dataToTimeDian("2026.03.01");
		// The start is the picker's lower bound and "showEndTime" is its upper bound.
		Intent intent = new Intent().putExtra("starttime", start).putExtra("showEndTime", DataFormatUtils.dataToTimeDian("2026.03.09"));
		ChooseBloodPressureDateActivity picker = PatientTestSupport.start(ChooseBloodPressureDateActivity.class, intent);
		DatePicker datePicker = (DatePicker) picker.findViewById(R.id.datePiker);
		// The start passed in, already in milliseconds, becomes the DatePicker's minimum date.
		assertEquals(start, datePicker.getMinDate());
		// updateDate takes a zero-based month, so 2 is the third month, matching the "03" of the
		// range strings.
		datePicker.updateDate(2026, 2, 5);
		picker.findViewById(R.id.tv_done).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The chosen day comes back under "birthday" in the dotted year.month.day form.
		assertEquals("2026.03.05", shadowOf(picker).getResultIntent().getStringExtra("birthday"));
	}
}
