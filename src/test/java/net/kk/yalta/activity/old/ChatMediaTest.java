/*
 * Drives the chat media components one at a time on a bare Robolectric activity or on the screen
 * that owns them. Voice files are temp files registered with ShadowMediaPlayer so the shadow
 * player can play them without decoding. The audio download tests use the shared test server and
 * poll with waitFor until a background download finishes. SoundBubble.currentSoundBubble is
 * static, so the bubble test checks it is both set and cleared.
 */
package net.kk.yalta.activity.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import net.kk.yalta.R;
import net.kk.yalta.activity.chat.ChatImageShowActivity;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.ui.components.AudioLoader;
import net.kk.yalta.ui.components.FileUtils;
import net.kk.yalta.ui.components.MediaTool;
import net.kk.yalta.ui.components.PlayBubble;
import net.kk.yalta.ui.components.RecordPopupWindow;
import net.kk.yalta.ui.components.SoundBubble;
import net.kk.yalta.zoom_imageview.image.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The chat's pictures and voice: viewing, saving and sharing pictures, playing and recording voice. */
public class ChatMediaTest extends OldScreenTestBase {

	/**
	 * Writes three placeholder bytes to a temp .amr file and returns its absolute path, which
	 * serves as the bubble's or tool's play source.
	 */
	private static String voiceFile(String name) throws Exception {
		File file = File.createTempFile(name, ".amr");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// The shadow player only accepts sources that have registered media info; here that is a
		// 3000 ms duration and no preparation delay, so playback starts at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		return file.getAbsolutePath();
	}

	@Test
	public void aLocalPictureIsShownSavedAndShared() throws Exception {
		File picture = File.createTempFile("chat", ".png");
		// Copies a real PNG from the app's resources so the image view has a decodable picture to
		// show.
		Files.copy(new File("src/main/res/drawable/icon.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ChatImageShowActivity screen = start(ChatImageShowActivity.class, "img_url", picture.getAbsolutePath());
		assertNotNull(((ImageViewTouch) screen.findViewById(R.id.img_show)).getDrawable());

		// Context item 2 saves the picture, as the toast checked on the next line shows.
		screen.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
		// Item 3 shares it: the started intent is a chooser wrapping the ACTION_SEND intent as
		// EXTRA_INTENT, with the local file's Uri as the stream.
		screen.onContextItemSelected(new RoboMenuItem(3));
		Intent chooser = started(screen);
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void thePagerOpensAtTheTappedPicture() throws Exception {
		// Two URLs with index 1, so the pager must open on the second page, not the first.
		Intent intent = new Intent().putExtra(YaltaConstants.EXTRA_IMAGE_URLS, new String[] { "http://a/1.jpg", "http://a/2.jpg" })
				.putExtra(YaltaConstants.EXTRA_IMAGE_INDEX, 1);
		ImagePagerActivity screen = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		// The pager is taken as the first child of the content frame, because this screen puts it
		// there directly rather than through a layout file.
		ViewPager pager = (ViewPager) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aVoiceBubblePlaysItsFileUntilStopped() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		SoundBubble bubble = new SoundBubble(screen);
		bubble.setRight(true);
		// A length of 3 is shown in the time label as "3'".
		bubble.setRecordLength(3);
		bubble.setmUrl(voiceFile("voice"));
		assertEquals("3'", ((TextView) bubble.findViewById(R.id.text_bubble_time)).getText().toString());

		// A click on the main layout starts playback and records this bubble as the one now
		// playing.
		bubble.getLayoutMain().performClick();
		assertSame(bubble, SoundBubble.currentSoundBubble);
		assertTrue(bubble.getmMediaPlayer().isPlaying());
		assertTrue(((ImageView) bubble.findViewById(R.id.img_bubble_wave)).getDrawable() instanceof AnimationDrawable);
		// The static stop call reaches the bubble through currentSoundBubble, stops its player and
		// clears the reference.
		SoundBubble.stopNowPlayingAudio();
		assertFalse(bubble.getmMediaPlayer().isPlaying());
		assertEquals(null, SoundBubble.currentSoundBubble);
	}

	@Test
	public void aPlayBubbleStopsTheVoiceItsScreenPlays() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// getInstance is keyed on the screen, so the PlayBubble made for the same screen reaches
		// the same tool and stops the voice it started.
		MediaTool tool = MediaTool.getInstance(screen);
		tool.startPlay(voiceFile("voice"));
		assertTrue(tool.isPlaying());
		new PlayBubble(screen).stopPlay();
		assertFalse(tool.isPlaying());
	}

	@Test
	public void theRecordingPopupShowsTheLevelAndTheTimeLeft() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		RecordPopupWindow popup = new RecordPopupWindow(screen);
		// Shown over the decor view; the content view is then read from the application's latest
		// popup, since the popup does not expose it here.
		popup.show(screen.getWindow().getDecorView());
		assertTrue(popup.isShowing());
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TextView description = (TextView) content.findViewById(R.id.record_description);
		assertEquals("手指上滑, 取消发送", description.getText().toString());
		// setLeftTime(5) changes the description to the countdown text with the 5 filled in.
		popup.setLeftTime(5);
		assertEquals("还可以说5秒", description.getText().toString());
		// An amplitude of 5 selects the edu_record3 drawable, which is checked through the
		// shadow's resource id.
		popup.setAmplitude(5);
		assertEquals(R.drawable.edu_record3, shadowOf(((ImageView) content.findViewById(R.id.record_img)).getDrawable()).getCreatedFromResId());
		popup.showCancelImage(true);
		assertEquals(View.VISIBLE, content.findViewById(R.id.cancel_record_layout).getVisibility());
		popup.dismiss();
		assertFalse(popup.isShowing());
	}

	@Test
	public void aVoiceIsDownloadedOnceIntoTheAudioCache() throws Exception {
		// The server stores three bytes, so the cached copy must be three bytes long as well.
		server.store.putFile("voice.amr", new byte[] { 7, 8, 9 });
		String url = server.url("/files/voice.amr");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		MediaTool.getInstance(screen);
		final AtomicReference<String> loaded = new AtomicReference<String>();
		// The callback gets the cached file's name, which is resolved against the audio folder
		// after the wait.
		AudioLoader.getInstace(screen).download(url, FileUtils.getAudioPath(screen), loaded::set);
		waitFor(() -> loaded.get() != null);
		File cached = new File(FileUtils.getAudioPath(screen), loaded.get());
		assertEquals(3, Files.readAllBytes(cached.toPath()).length);
	}

	@Test
	public void downloadsThatGiveUpOnALeftTempFileDoNotHoldUpLaterOnes() throws Exception {
		server.store.putFile("voice.amr", new byte[] { 7, 8, 9 });
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		AudioLoader loader = AudioLoader.getInstace(screen);
		String folder = FileUtils.getAudioPath(screen);
		new File(folder).mkdirs();
		// earlier failed downloads left their temp files, one more than the pool's spare threads
		for (int i = 0; i <= Runtime.getRuntime().availableProcessors(); i++) {
			String stale = server.url("/files/stale" + i + ".amr");
			// Each stale temp file is named after its URL's hashCode with the .awd suffix, next to
			// where the finished file would go.
			new File(folder, stale.hashCode() + ".awd").createNewFile();
			loader.download(stale, folder, null);
		}
		// Lets the stale downloads start before the real one is queued behind them.
		Thread.sleep(500);
		String url = server.url("/files/voice.amr");
		loader.download(url, folder, null);
		// A finished download is stored under its URL's hashCode, so this file's existence means
		// the later download was not held up.
		waitFor(() -> new File(folder, String.valueOf(url.hashCode())).exists());
	}
}
