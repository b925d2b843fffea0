/*
 * Robolectric test of the statistics screen's month and total tabs. `setUp` logs the application
 * in with a token and starts the server. `seed` stores one statistics row per filter under the
 * same token, with `solvedcount` fixed at 7. The screen loads the month figures first, and tapping
 * the total tab fetches the total row and changes the patient label.
 */
package net.kk.yalta.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonObject;

import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.server.MeActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {
	private YaltaServer server;

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		YaltaTestSupport.logIn(RuntimeEnvironment.getApplication(), "tok+/=");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Rows are matched by token and filter, so each tab reads only its own row.
	 */
	private void seed(String filter, int patients, String fee) {
		JsonObject row = new JsonObject();
		row.addProperty("accesstoken", "tok+/=");
		row.addProperty("filter", filter);
		row.addProperty("patientcount", patients);
		row.addProperty("solvedcount", 7);
		row.addProperty("fee", fee);
		server.store.insert(MeActions.STATISTICS, row);
	}

	private String text(StatisticsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void monthTabThenTotalTabShowTheirFigures() throws Exception {
		seed("month", 3, "120.00");
		seed("total", 40, "2600.00");
		StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		// The month tab is shown first, labelled 新增患者数.
		YaltaTestSupport.waitFor(() -> text(activity, R.id.tv_patient_num).equals("3"));
		assertEquals("新增患者数", text(activity, R.id.tv_patient_des));
		assertEquals("120.00", text(activity, R.id.tv_earnings_total));
		assertEquals("7", text(activity, R.id.tv_question_num));

		activity.findViewById(R.id.rb_total).performClick();
		YaltaTestSupport.waitFor(() -> text(activity, R.id.tv_patient_num).equals("40"));
		// The total tab relabels the patient count as 患者数.
		assertEquals("患者数", text(activity, R.id.tv_patient_des));
		assertEquals("2600.00", text(activity, R.id.tv_earnings_total));
	}
}
