/*
 * Checks how list rows and strips turn data into views. The question list shows one image view for
 * each picture, the detail strip opens the pager with every picture's full URL, and the swipe
 * adapter's delete area takes its width from the constructor and reports its row's position to a
 * callback.
 */
package net.kk.yalta.activity.old;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.kk.ui.adapter.SwipeToDeleteDocumentListAdapter;
import net.kk.yalta.R;
import net.kk.yalta.activity.medicalcase.MedicalcaseActivity;
import net.kk.yalta.activity.medicalcase.MedicalcaseDetailActivity;
import net.kk.yalta.dao.DocumentEntity;
import net.kk.yalta.ui.components.HorizontalListView;
import net.kk.yalta.zoom_imageview.image.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rows and strips of the lists: a case's pictures and swiped rows. */
public class ListViewsTest extends OldScreenTestBase {

	@Test
	public void aQuestionShowsAsManyPicturesAsItHas() throws Exception {
		// Three picture URLs, so all three image slots of the row must be visible.
		ask(2, "三张图", 1500000000L, "http://img/1.jpg", "http://img/2.jpg", "http://img/3.jpg");
		MedicalcaseActivity screen = start(MedicalcaseActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.case_list);
		waitFor(() -> rows(list).size() == 1);
		// The row for the question is at position 1, since position 0 is the list's header.
		View row = list.getAdapter().getView(1, null, list);
		for (int id : new int[] { R.id.case_list_item_layout_iv1, R.id.case_list_item_layout_iv2, R.id.case_list_item_layout_iv3 }) {
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		}
	}

	@Test
	public void aTappedPictureOfTheCaseOpensInThePager() throws Exception {
		// One full URL and one bare file name; the pager gets the name resolved against the
		// server's /files/ path.
		JsonObject chest = ask(2, "胸闷", 1500000000L, "http://img/1.jpg", "photo.jpg");
		MedicalcaseDetailActivity screen = start(MedicalcaseDetailActivity.class, "medicalcaseId", id(chest));
		HorizontalListView images = (HorizontalListView) screen.findViewById(R.id.hlvImages);
		waitFor(() -> images.getChildCount() == 2);
		// The second picture is tapped, so the pager opens at index 1.
		images.getChildAt(1).findViewById(R.id.ivImage).performClick();
		Intent pager = started(screen);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("image_index", 0));
		assertArrayEquals(new String[] { "http://img/1.jpg", server.url("/files/photo.jpg") }, pager.getStringArrayExtra("image_urls"));
	}

	@Test
	public void theDeleteAreaOfASwipedRowReportsItsRow() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		List<DocumentEntity> documents = new ArrayList<DocumentEntity>();
		for (String title : new String[] { "骨折", "扭伤" }) {
			DocumentEntity document = new DocumentEntity();
			document.setTitle(title);
			document.setType(1);
			document.setDate("1500000000");
			documents.add(document);
		}
		final AtomicReference<Integer> deleted = new AtomicReference<Integer>();
		// The 120 passed in becomes the delete area's layout width, and the lambda records the
		// position it reports.
		SwipeToDeleteDocumentListAdapter adapter = new SwipeToDeleteDocumentListAdapter(screen, documents, 120,
				(view, position) -> deleted.set(position));
		View row = adapter.getView(1, null, new ListView(screen));
		View delete = row.findViewById(R.id.item_right);
		assertEquals(120, delete.getLayoutParams().width);
		// Clicking the delete area of the row built for position 1 must report 1.
		delete.performClick();
		assertEquals(Integer.valueOf(1), deleted.get());
	}
}
