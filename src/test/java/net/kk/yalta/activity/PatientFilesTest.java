/*
 * Tests patient materials: records and the files and folders under them, shown in the patient
 * detail screen and the folder screen. Materials form a tree through pid. pid 0 marks a top-level
 * record, and any other pid is the id of the record or folder holding the item; isfile separates
 * pictures from folders. The first test expands one record in the list and follows its grid to the
 * full image and folder screens. The second opens a folder directly and follows a picture to the
 * full image, which closes when tapped.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.PatientTestSupport.patient;
import static net.kk.yalta.PatientTestSupport.rows;
import static net.kk.yalta.PatientTestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.kk.yalta.PatientTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.bean.FolderBean;
import net.kk.yalta.server.PatientActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientFilesTest extends PatientTestSupport {
	private int id;

	@Before
	public void setUp() throws Exception {
		id = patient(server, "小李");
	}

	@Test
	public void aRecordOpensItsFilesAndFolders() throws Exception {
		// A second top-level record, so the expanded state of the tapped row can be compared with
		// a row that was not tapped.
		seed(server, PatientActions.MATERIALS, "userid", id, "pid", 0, "name", "其他资料", "nickname", "小李", "time", 0L);
		int record = seed(server, PatientActions.MATERIALS, "userid", id, "pid", 0, "name", "化验单", "description", "血常规",
				"nickname", "小李", "time", 0L);
		// The record's two children, a file with original and small image URLs and a folder,
		// become the grid's two cells.
		seed(server, PatientActions.MATERIALS, "userid", id, "pid", record, "isfile", true, "name", "图1",
				"orgimmg", "http://img/1.png", "smallimg", "http://img/1s.png");
		seed(server, PatientActions.MATERIALS, "userid", id, "pid", record, "isfile", false, "name", "CT");
		Intent intent = new Intent().putExtra("tag", "2").putExtra("patientId", String.valueOf(id)).putExtra("name", "李");
		PatientDetailActivity activity = PatientTestSupport.start(PatientDetailActivity.class, intent);
		((RadioButton) activity.findViewById(R.id.rb_patient2)).setChecked(true);
		// rb_patient2, checked above, switches to the materials tab whose list is lv_resourse.
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_resourse)).getRefreshableView();
		YaltaTestSupport.waitFor(() -> rows(list) == 2);

		// a tap on the second record opens its grid, and it stays open when the list binds it again
		View row = PatientTestSupport.row(list, 1);
		// The listener is called directly with position 2 for row index 1, one more than the row
		// index because of the list's header.
		list.getOnItemClickListener().onItemClick(list, row, 2, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.listview_item_gridview).getVisibility());
		assertEquals(View.VISIBLE, PatientTestSupport.row(list, 1).findViewById(R.id.listview_item_gridview).getVisibility());
		// Only the tapped record expands; the first record keeps its grid hidden.
		assertEquals(View.GONE, PatientTestSupport.row(list, 0).findViewById(R.id.listview_item_gridview).getVisibility());

		GridView grid = (GridView) row.findViewById(R.id.listview_item_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Cell 0 is the file, and it opens OriImageActivity with its orgimmg URL rather than the
		// small image.
		grid.performItemClick(null, 0, 0);
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(OriImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("http://img/1.png", image.getStringExtra("url"));
		grid.performItemClick(null, 1, 0);
		Intent folder = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddPictureToFolderActivity.class.getName(), folder.getComponent().getClassName());
		// The folder cell sends its ChildFolder as a serializable extra, with the patient id as a
		// string under "userId".
		assertEquals("CT", ((FolderBean.ChildFolder) folder.getSerializableExtra("childFolder")).name);
		assertEquals(String.valueOf(id), folder.getStringExtra("userId"));
	}

	@Test
	public void aFolderShowsItsPictures() throws Exception {
		// Builds a record, a folder "CT" inside it, and two pictures inside that folder.
		int record = seed(server, PatientActions.MATERIALS, "userid", id, "pid", 0, "name", "检查", "nickname", "小李", "time", 0L);
		int ct = seed(server, PatientActions.MATERIALS, "userid", id, "pid", record, "isfile", false, "name", "CT",
				"nickname", "小李", "time", 0L);
		seed(server, PatientActions.MATERIALS, "userid", id, "pid", ct, "isfile", true, "orgimmg", "http://img/ct1.png");
		seed(server, PatientActions.MATERIALS, "userid", id, "pid", ct, "isfile", true, "orgimmg", "http://img/ct2.png");
		// ChildFolder is an inner class, so it is created through a FolderBean instance.
		FolderBean.ChildFolder folder = new FolderBean().new ChildFolder();
		folder.id = ct;
		folder.name = "CT";
		Intent intent = new Intent().putExtra("childFolder", folder).putExtra("userId", String.valueOf(id)).putExtra("pic_name", "CT");
		AddPictureToFolderActivity activity = PatientTestSupport.start(AddPictureToFolderActivity.class, intent);
		final LinearLayout pictures = (LinearLayout) activity.findViewById(R.id.ll_case);
		// Each picture becomes one child of ll_case; a count of 2 means both are shown.
		YaltaTestSupport.waitFor(() -> pictures.getChildCount() == 2);
		assertEquals("小李", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

		// Child 1 is the second picture, so the intent carries the second URL.
		pictures.getChildAt(1).findViewById(R.id.iv_image).performClick();
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://img/ct2.png", image.getStringExtra("url"));
		OriImageActivity full = PatientTestSupport.start(OriImageActivity.class, image);
		full.findViewById(R.id.iv_image).performClick();
		// A tap on the full image finishes that screen.
		assertTrue(full.isFinishing());
	}
}
