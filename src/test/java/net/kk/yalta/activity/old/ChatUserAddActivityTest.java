/*
 * Fills the test server with two team doctors besides the signed-in one, opens the chooser and
 * drives both pickers: the member list and the avatar strip. With isConsultation set, the chosen
 * ids and names come back at once in the result intent. Without it, the test waits for the screen
 * to finish and then checks that the server stored the doctors on the case.
 */
package net.kk.yalta.activity.old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.Arrays;

import net.kk.yalta.R;
import net.kk.yalta.activity.chat.ChatUserAddActivity;
import net.kk.yalta.ui.components.HorizontalListView;

import org.junit.Test;

/** Choosing the doctors of one's own team who take part in a consultation. */
public class ChatUserAddActivityTest extends OldScreenTestBase {
	/**
	 * The two seeded team members; choose sets them, and the tests compare their ids with the
	 * result.
	 */
	private JsonObject li, wang;

	/**
	 * Seeds the team and loads it before starting, so the list holds exactly the two other doctors
	 * and leaves out the signed-in one.
	 */
	private ChatUserAddActivity choose(Object... extras) throws Exception {
		li = seedDoctor("13800000002", "secret", "李医生");
		wang = seedDoctor("13800000003", "secret", "王医生");
		team("心内一队", me, li, wang);
		loadMyTeam();
		ChatUserAddActivity screen = start(ChatUserAddActivity.class, extras);
		ListView members = (ListView) screen.findViewById(R.id.user_list);
		waitFor(() -> rows(members).size() == 2);
		assertEquals(Arrays.asList("李医生", "王医生"), rows(members));
		return screen;
	}

	@Test
	public void theChosenMembersGoBackToTheReport() throws Exception {
		ChatUserAddActivity screen = choose("medicalcaseId", "9", "isConsultation", true);
		ListView members = (ListView) screen.findViewById(R.id.user_list);
		// Position 1 is the second row, 王医生, so the confirm button shows a count of 1.
		members.performItemClick(null, 1, 1);
		assertEquals("确定(1)", ((Button) screen.findViewById(R.id.chat_user_select_ok)).getText().toString());
		HorizontalListView chosen = (HorizontalListView) screen.findViewById(R.id.select_user_list);
		assertEquals(Arrays.asList("王医生"), rows(chosen));

		screen.findViewById(R.id.chat_user_select_ok).performClick();
		assertEquals(ChatUserAddActivity.RESULT_CODE_CHOOSE_USERS_OK, shadowOf(screen).getResultCode());
		assertEquals(id(wang), shadowOf(screen).getResultIntent().getStringExtra("userids"));
		assertEquals("王医生", shadowOf(screen).getResultIntent().getStringExtra("usernames"));
	}

	@Test
	public void allMembersAreInvitedToTheCase() throws Exception {
		JsonObject chest = ask(2, "胸闷三天", 1500000000L);
		ChatUserAddActivity screen = choose("medicalcaseId", id(chest));
		// The department row chooses every member, so the count becomes 2.
		screen.findViewById(R.id.department).performClick();
		assertEquals("确定(2)", ((Button) screen.findViewById(R.id.chat_user_select_ok)).getText().toString());
		// a tap on an avatar in the strip takes that doctor out again
		HorizontalListView chosen = (HorizontalListView) screen.findViewById(R.id.select_user_list);
		// Strip position 0 is the first chosen doctor, 李医生, so only 王医生 stays.
		chosen.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("王医生"), rows(chosen));
		// After these two further clicks both doctors are chosen again, as the ids in the result
		// show.
		screen.findViewById(R.id.department).performClick();
		screen.findViewById(R.id.department).performClick();

		screen.findViewById(R.id.chat_user_select_ok).performClick();
		// Without isConsultation the screen first stores the doctors on the case and only then
		// finishes, so the checks wait for that.
		waitFor(screen::isFinishing);
		assertEquals(id(li) + "," + id(wang), shadowOf(screen).getResultIntent().getStringExtra("userids"));
		// The server keeps the ids as a JSON array of strings, in the same order as the
		// comma-joined result.
		assertEquals("[\"" + id(li) + "\",\"" + id(wang) + "\"]",
				server.store.find("ask", chest.get("id").getAsInt()).getAsJsonArray("consultdoctors").toString());
	}
}
