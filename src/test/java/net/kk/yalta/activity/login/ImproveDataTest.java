/*
 * Drives the doctor's profile-completion screen end to end against the stub server's store.
 * `signInAndSeedTheLists` seeds one row per lookup table and signs the doctor in, so each picker
 * list has exactly one entry and every id check can read row 0. The small helpers open a picker
 * for result, play its answer back into the caller and tap list rows once they load. The tests
 * cover three paths: filling every field and submitting for review, reopening a profile that was
 * already sent, and taking photos from the camera and from the album before both files are
 * uploaded with the profile.
 */
package net.kk.yalta.activity.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.activity.register.CameraActivity;
import net.kk.yalta.activity.register.GetMoreActivity;
import net.kk.yalta.activity.register.SelectPicActivity;
import net.kk.yalta.activity.setting.EditActivity;
import net.kk.yalta.biz.BizTestBase;
import net.kk.yalta.cons.YaltaConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A doctor completes the profile for review: pickers, name, photos from the camera and the album. */
public class ImproveDataTest extends BizTestBase {
	/**
	 * The doctor's row as stored on the server; the tests read it after a submit to see what the
	 * screen sent.
	 */
	private JsonObject me;

	@Before
	public void signInAndSeedTheLists() throws Exception {
		// The returned row is kept and changed in place, which only works if the store hands back
		// its live object; the final asserts on `me` depend on that.
		me = seedDoctor("13800000001", "secret", "");
		// Status is set before sign-in so that the screen sees it when it loads the profile.
		me.addProperty("status", 4);
		signIn("13800000001", "secret");
		JsonObject province = seed("province", "广东");
		JsonObject city = seed("city", "广州");
		// The city row links to its province and the hospital to both, so that picking province
		// and then city can narrow the list down to this hospital.
		city.addProperty("pid", id(province));
		JsonObject hospital = seed("hospital", "中山一院");
		hospital.addProperty("provinceid", id(province));
		hospital.addProperty("cityid", id(city));
		seed("dept", "心内科");
		seed("title", "主任医师");
		seed("career", "十年以上");
	}

	/**
	 * Inserts a row holding only a name; the store gives it an id, which the rows linked later and
	 * the id checks read.
	 */
	private JsonObject seed(String table, String name) {
		JsonObject row = new JsonObject();
		row.addProperty("name", name);
		return server.store.insert(table, row);
	}

	private static String id(JsonObject row) {
		return row.get("id").getAsString();
	}

	/**
	 * Builds the screen with the status as an extra and takes it through `setup()` (create, start,
	 * resume), so that views and the first load are in place before any click.
	 */
	private static ImproveDataActivity improve(int status) {
		return Robolectric.buildActivity(ImproveDataActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImproveDataActivity.class).putExtra("status", status))
				.setup().get();
	}

	/**
	 * Clicks the row that opens a picker and returns the request that carries its request code.
	 */
	private static IntentForResult open(Activity from, int id) {
		from.findViewById(id).performClick();
		// `startActivityForResult` is recorded in both the plain and the for-result queues;
		// draining the plain one here keeps a stale picker intent from being returned where a
		// later check expects the review screen.
		shadowOf(from).getNextStartedActivity();
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/**
	 * Plays a picker's result back into the screen that opened it, using the request code taken
	 * from `request.intent`.
	 */
	private static void answer(Activity from, IntentForResult request, Activity picker) {
		// The picker must already have finished; otherwise its result code and intent would not be
		// final.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Waits for the picker's list to show name first, and taps it. */
	private static void pick(InfoListActivity list, String name) throws InterruptedException {
		ListView rows = (ListView) list.findViewById(R.id.infolistview);
		// The list loads asynchronously, and after each pick the same list reloads with the next
		// level, so the check waits until row 0 holds the expected name and not just until rows
		// exist.
		YaltaTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0
				&& name.equals(((net.kk.yalta.entity.InfoList) rows.getAdapter().getItem(0)).getName()));
		// The click is sent to the row view that the adapter builds, so the handler on that view
		// runs rather than a ListView item click.
		rows.getAdapter().getView(0, null, rows).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theProfileIsFilledThroughThePickersAndSentForReview() throws Exception {
		// With status 4 the avatar image starts hidden, and committing an empty form is refused
		// with the name check first.
		ImproveDataActivity improve = improve(4);
		assertEquals(View.GONE, improve.findViewById(R.id.iv_user_info_avatar).getVisibility());
		improve.findViewById(R.id.btn_commit).performClick();
		assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());

		IntentForResult request = open(improve, R.id.info_layout_name);
		EditActivity name = Robolectric.buildActivity(EditActivity.class, request.intent).setup().get();
		assertEquals("姓名", text(name, R.id.edit_title));
		((EditText) name.findViewById(R.id.edit_et)).setText("李医生");
		// The counter shows typed characters over the limit: the three characters of 李医生 against
		// 24.
		assertEquals("3/24", text(name, R.id.edit_count));
		name.findViewById(R.id.btn_commit).performClick();
		answer(improve, request, name);
		assertEquals("李医生", text(improve, R.id.user_info_name));
		// With a name set, validation moves on to the next required field, the hospital.
		improve.findViewById(R.id.btn_commit).performClick();
		assertEquals("医院不能为空", ShadowToast.getTextOfLatestToast());

		// the hospital: province, then city, then hospital in the same list
		request = open(improve, R.id.info_layout_hospital);
		// One list screen walks three levels. Each `pick` waits for the reloaded list to show the
		// next seeded name before it taps.
		InfoListActivity hospitals = Robolectric.buildActivity(InfoListActivity.class, request.intent).setup().get();
		assertEquals("选择医院", text(hospitals, R.id.infolist_title));
		pick(hospitals, "广东");
		pick(hospitals, "广州");
		pick(hospitals, "中山一院");
		answer(improve, request, hospitals);
		assertEquals("中山一院", text(improve, R.id.user_info_hospital));

		// The three parallel arrays line up by index: the row to tap, the single seeded name to
		// pick, and the field that should then show it.
		int[] rows = { R.id.info_layout_department, R.id.info_layout_title, R.id.info_layout_exp };
		String[] names = { "心内科", "主任医师", "十年以上" };
		int[] shown = { R.id.user_info_department, R.id.user_info_title, R.id.user_info_exp };
		for (int i = 0; i < rows.length; i++) {
			request = open(improve, rows[i]);
			InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class, request.intent).setup().get();
			pick(list, names[i]);
			answer(improve, request, list);
			assertEquals(names[i], text(improve, shown[i]));
		}
		// a list left with its back button sends nothing
		InfoListActivity left = Robolectric.buildActivity(InfoListActivity.class, request.intent).setup().get();
		left.findViewById(R.id.btn_back).performClick();
		assertTrue(left.isFinishing());

		improve.findViewById(R.id.btn_commit).performClick();
		// Submitting goes through the server, so the test waits until a screen has actually been
		// started.
		YaltaTestSupport.waitFor(() -> shadowOf(improve).peekNextStartedActivity() != null);
		Intent gate = shadowOf(improve).getNextStartedActivity();
		assertEquals(GetMoreActivity.class.getName(), gate.getComponent().getClassName());
		// After the submit the server marks the doctor with status 2, and the screen passes that
		// same status on to the next screen.
		assertEquals(2, gate.getIntExtra("user_status", 0));
		assertEquals("李医生", me.get("truename").getAsString());
		assertEquals(2, me.get("status").getAsInt());
		// Each pair maps a column on the doctor to the table it points into; every table holds one
		// row, so row 0 is the one that was picked.
		String[][] ids = { { "hospitalid", "hospital" }, { "deptid", "dept" }, { "titleid", "title" }, { "careerid", "career" } };
		for (String[] key : ids) {
			assertEquals(id(server.store.list(key[1]).get(0)), me.get(key[0]).getAsString());
		}
	}

	@Test
	public void aRejectedProfileOpensWithWhatWasSent() throws Exception {
		// The doctor's row already carries a name and ids from an earlier submit; the screen must
		// turn the ids back into the names it shows.
		me.addProperty("truename", "李医生");
		me.addProperty("hospitalid", id(server.store.list("hospital").get(0)));
		me.addProperty("deptid", id(server.store.list("dept").get(0)));
		ImproveDataActivity improve = improve(3);
		// The profile loads asynchronously, so the test waits on the name first; the other fields
		// are filled in the same load.
		YaltaTestSupport.waitFor(() -> "李医生".equals(text(improve, R.id.user_info_name)));
		assertEquals("中山一院", text(improve, R.id.user_info_hospital));
		assertEquals("心内科", text(improve, R.id.user_info_department));
		// Unlike status 4, status 3 shows the avatar image at once.
		assertEquals(View.VISIBLE, improve.findViewById(R.id.iv_user_info_avatar).getVisibility());
	}

	@Test
	public void photosComeFromTheCameraOrTheAlbumAndAreUploaded() throws Exception {
		ImproveDataActivity improve = improve(4);
		IntentForResult request = open(improve, R.id.info_layout_avatar);
		SelectPicActivity select = Robolectric.buildActivity(SelectPicActivity.class, request.intent).setup().get();
		IntentForResult shoot = open(select, R.id.btn_take_photo);
		assertEquals(CameraActivity.class.getName(), shoot.intent.getComponent().getClassName());

		// the host's camera
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shoot.intent).setup().get();
		// Robolectric's fake holder only records callbacks. Calling `surfaceCreated` by hand is
		// what makes the preview open its camera.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) camera.findViewById(R.id.preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The preview keeps its camera in a private field; reading it gives the device object that
		// the shadow drives.
		Camera device = ReflectionHelpers.getField(camera.findViewById(R.id.preview), "camera");
		camera.findViewById(R.id.btn_take_picture).performClick();
		ShadowCamera shadowCamera = shadowOf(device);
		assertTrue(shadowCamera.hasRequestedAutoFocus());
		// The capture waits on autofocus. Reporting success here lets it take the picture, save it
		// and set the result.
		shadowCamera.invokeAutoFocusCallback(true, device);
		String photo = shadowOf(camera).getResultIntent().getStringExtra("wapImg");
		assertEquals(CameraActivity.ResultCode, shadowOf(camera).getResultCode());
		// The saved file's name starts with the device id and an underscore, and the file must
		// hold data.
		assertTrue(new File(photo).getName().startsWith(YaltaTestSupport.DEVICE_ID + "_"));
		assertTrue(new File(photo).length() > 0);
		// the gallery's row holds the same picture
		try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(CameraActivity.IMAGE_URI,
				new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media.DISPLAY_NAME + "=?",
				new String[] { new File(photo).getName() }, null)) {
			assertTrue(row.moveToFirst());
			assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), Files.readAllBytes(new File(row.getString(0)).toPath()));
		}
		// The camera's result goes to the picker first; the picker then sets its own camera result
		// code and tags the request as coming from the avatar row.
		answer(select, shoot, camera);
		assertEquals(SelectPicActivity.RESULT_CODE_CAMERA, shadowOf(select).getResultCode());
		assertEquals(YaltaConstants.FROM_AVATAR, shadowOf(select).getResultIntent().getIntExtra("fromtype", 0));
		answer(improve, request, select);
		// Once a photo is set, the avatar row swaps its placeholder text for the image.
		assertEquals(View.GONE, improve.findViewById(R.id.user_info_avatar).getVisibility());
		assertEquals(View.VISIBLE, improve.findViewById(R.id.iv_user_info_avatar).getVisibility());

		// the certificate from the album: a picture the gallery answers with
		request = open(improve, R.id.info_layout_certificate);
		select = Robolectric.buildActivity(SelectPicActivity.class, request.intent).setup().get();
		IntentForResult album = open(select, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		ContentResolver gallery = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "cert.jpg");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The resolver assigns the new row a DATA path; the photo is copied to that path so the
		// picked Uri leads to a real file.
		Uri picture = gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (Cursor file = gallery.query(picture, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			file.moveToFirst();
			File copy = new File(file.getString(0));
			// The assigned path's folder may not exist yet, and the copy would fail without it.
			copy.getParentFile().mkdirs();
			Files.copy(new File(photo).toPath(), copy.toPath());
		}
		// Acts as the gallery: it answers the pick with the inserted row's Uri, which the picker
		// resolves to the copied file.
		shadowOf(select).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(SelectPicActivity.RESULT_CODE_ALBUM, shadowOf(select).getResultCode());
		answer(improve, request, select);
		assertEquals(View.VISIBLE, improve.findViewById(R.id.iv_user_info_title_certificate).getVisibility());

		// what the lists answer, then the submit with both files
		shadowOf(improve).receiveResult(request.intent, YaltaConstants.RESULT_CODE_EDIT, new Intent().putExtra("name", "李医生"));
		shadowOf(improve).receiveResult(request.intent, YaltaConstants.RESULT_CODE_SELECTHOSPITAL, new Intent().putExtra("hospitalid", "1"));
		shadowOf(improve).receiveResult(request.intent, YaltaConstants.RESULT_CODE_SELECTTITLE, new Intent().putExtra("jobtitle", "2"));
		shadowOf(improve).receiveResult(request.intent, YaltaConstants.RESULT_CODE_SELECTCAREER, new Intent().putExtra("experience", "3"));
		shadowOf(improve).receiveResult(request.intent, YaltaConstants.RESULT_CODE_SELECTDEPARMENT, new Intent().putExtra("deptid", "4"));
		improve.findViewById(R.id.btn_commit).performClick();
		// Both files are uploaded with the submit, so the test waits until the certificate id has
		// reached the doctor's row.
		YaltaTestSupport.waitFor(() -> me.has("cert"));
		// The avatar and the certificate are copies of one photo, so each stored file must match
		// its length.
		assertEquals(new File(photo).length(), server.store.file(me.get("avatar").getAsString()).length);
		assertEquals(new File(photo).length(), server.store.file(me.get("cert").getAsString()).length);

	}
}
