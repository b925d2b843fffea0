/*
 * Exercises ChatModule's group chat against the test server, with a doctor seeded and signed in
 * before each test. A send depends on the push service being bound. startWithThePushService
 * registers a real YaltaPushService binder with Robolectric, and the tests that skip it see the
 * send fail at once. Handler results go into AtomicReference holders and are read with await.
 * Effects on the server are checked in server.store, and received messages in the local database
 * reached through DBLayer.
 */
package net.kk.yalta.biz.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.BizTestBase;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.dao.SessionEntity;
import net.kk.yalta.service.YaltaPushService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Group chat: sending through the push service, history, receiving, consultation groups, images. */
public class ChatModuleTest extends BizTestBase {
	/**
	 * The seeded account row; its server-assigned id is compared with message senders.
	 */
	private JsonObject me;

	@Before
	public void signIn() throws Exception {
		// The account must exist on the server before signing in, because login checks it there.
		me = seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
	}

	private ChatModule chat() {
		// Read from BizLayer on every call because BizTestBase nulls the singleton after each
		// test, so each test gets fresh modules.
		return BizLayer.getInstance().getChatModule();
	}

	/** The next start with this login binds the push service, which the phone runs. */
	private void startWithThePushService() {
		// Once a component and binder are registered with the shadow, bindService for
		// YaltaPushService hands back this service's binder. The registration must come before
		// becomeActive.
		Application app = RuntimeEnvironment.getApplication();
		YaltaPushService service = Robolectric.buildService(YaltaPushService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, YaltaPushService.class),
				service.onBind(new Intent(app, YaltaPushService.class)));
		BizLayer.getInstance().becomeActive();
		// Runs the queued main-thread work, such as the service connection callback, so the
		// service is bound before a test sends.
		ShadowLooper.idleMainLooper();
	}

	/** A text message as the chat screen makes it. */
	private MessageEntity textMessage(SessionEntity session, String text) {
		// The message is inserted first so it has a row. Then it is linked to the session, and the
		// update stores that link.
		MessageEntity message = new MessageEntity();
		message.setSendDate(new Date());
		message.setContent(text);
		message.setSender(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser());
		message.setType(ChatModule.MESSAGE_TYPE_CODE_TEXT);
		message.setUuid(UUID.randomUUID().toString());
		DBLayer.getInstance().getDaoSession().getMessageEntityDao().insert(message);
		message.setBelongToSession(session);
		DBLayer.getInstance().getDaoSession().getMessageEntityDao().update(message);
		return message;
	}

	@Test
	public void aTeamMessageGoesOutThroughThePushServiceAndComesBackAsHistory() throws Exception {
		startWithThePushService();
		// Creates the session for group 77, or finds it if it exists; a later call for the same
		// group returns an equal session.
		SessionEntity session = chat().createOrUpdateSessionByGroupId("77");
		final AtomicReference<Boolean> sent = new AtomicReference<Boolean>();
		chat().sendTeamMessage(textMessage(session, "今天查房"), success -> sent.set(success));
		assertTrue(await(sent));
		// The server's chat log can fill after the send callback, so it is waited on separately.
		YaltaTestSupport.waitFor(() -> server.store.list("chatlog").size() == 1);

		final AtomicReference<List<MessageEntity>> history = new AtomicReference<List<MessageEntity>>();
		final AtomicReference<Boolean> all = new AtomicReference<Boolean>();
		ChatHistoryHandler handler = new ChatHistoryHandler() {
			@Override
			public void getHistoryMessage(List<MessageEntity> list) {
				history.set(list);
			}

			@Override
			public void hasGetAll() {
				all.set(true);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		};
		// The first history call passes 0 and asks for up to 10 messages; the handler gets the
		// list, or hasGetAll once nothing is left.
		chat().getChatSessionHistory(screen, "77", 0, 10, handler);
		MessageEntity message = await(history).get(0);
		assertEquals("今天查房", message.getContent());
		// The sender is stored under the server id of the signed-in doctor.
		assertEquals(me.get("id").getAsString(), message.getSender().getUserId());
		assertEquals(session, message.getBelongToSession());

		// Passes the message's send time in seconds, for example 1500000000123 ms becomes
		// 1500000000. The only message is at that time, so nothing more remains and hasGetAll
		// fires.
		chat().getChatSessionHistory(screen, "77", message.getSendDate().getTime() / 1000, 10, handler);
		assertTrue(await(all));
	}

	@Test
	public void withoutThePushServiceASendFailsAndSaysSo() throws Exception {
		// The push service is never registered here, so nothing is bound when the message is sent.
		SessionEntity session = chat().createOrUpdateSessionByGroupId("77");
		final AtomicReference<Boolean> sent = new AtomicReference<Boolean>();
		chat().sendTeamMessage(textMessage(session, "今天查房"), success -> sent.set(success));
		// Read without await: the failure callback has already run inside sendTeamMessage. A null
		// here would throw when unboxed.
		assertFalse(sent.get());
		assertEquals("发送消息时发生错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMessageTheServerNeverGetsFailsAndSaysSo() throws Exception {
		startWithThePushService();
		// The service is bound but the server is down, so the failure comes from the network side
		// and gives a different toast.
		server.stop();
		final AtomicReference<Boolean> sent = new AtomicReference<Boolean>();
		chat().sendTeamMessage(textMessage(chat().createOrUpdateSessionByGroupId("77"), "今天查房"), success -> sent.set(success));
		assertFalse(sent.get());
		assertEquals("发送消息失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReceivedGroupMessageIsStoredOnceAndAnnounced() throws Exception {
		// A group message shaped as the push service delivers it: cmd "gmsg", the sender in
		// fromid, and a message carrying group id and guid.
		JSONObject message = new JSONObject().put("msgType", "text").put("content", "收到").put("groupid", "77")
				.put("guid", "guid-1");
		String json = new JSONObject().put("cmd", "gmsg").put("fromid", "5").put("message", message).toString();

		chat().getChatServiceHandler().onReceiveMessage(json);
		// The same payload, guid included, arrives twice, but only one new-message broadcast may
		// result.
		chat().getChatServiceHandler().onReceiveMessage(json);

		// Copied so that removeIf does not alter the shadow's own list; only the new-message
		// action is kept.
		List<Intent> broadcasts = new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
		broadcasts.removeIf(intent -> !ChatServiceHandler.INTENT_ID_NEW_CHAT_MESSAGE_FROM_MQTT.equals(intent.getAction()));
		assertEquals(1, broadcasts.size());
		// The broadcast carries the stored row's id under "messageId"; the default 0 would load
		// nothing.
		MessageEntity stored = DBLayer.getInstance().getDaoSession().getMessageEntityDao()
				.load(broadcasts.get(0).getLongExtra("messageId", 0));
		assertEquals("收到", stored.getContent());
		assertEquals("5", stored.getSender().getUserId());
		assertEquals(chat().createOrUpdateSessionByGroupId("77"), stored.getBelongToSession());
	}

	@Test
	public void aConsultationGroupIsCreatedForACaseAndTheInvitationSent() throws Exception {
		startWithThePushService();
		JsonObject colleague = seedDoctor("13800000002", "x", "李医生");
		// An empty ask row is enough here; the server gives it an id, and createOrSaveMedicalCase
		// makes the local case for that id.
		JsonObject ask = server.store.insert("ask", new JsonObject());
		MedicalcaseEntity medicalcase = BizLayer.getInstance().getMedicalcaseModule()
				.createOrSaveMedicalCase(ask.get("id").getAsString());

		final AtomicReference<String> created = new AtomicReference<String>();
		chat().createChatGroupForMeicalcase(colleague.get("id").getAsString(), "李医生", medicalcase, screen,
				new CreateGroupHanlder() {
					@Override
					public void OnCreateGroupOK(String groupId) {
						created.set(groupId);
					}

					@Override
					public void onGotDataFailed(YaltaError error) {
						throw new AssertionError(error.getYaltaMessage());
					}
				});
		String groupId = await(created);
		// insert returns the stored row itself, so the chattopicid the server writes later is
		// visible on ask.
		assertEquals(groupId, ask.get("chattopicid").getAsString());
		SessionEntity session = chat().findFirstSessionByMedicalcaseId(medicalcase.getMedicalcaseId());
		assertEquals(groupId, session.getGroupIdOnRabbit());
		assertEquals(Integer.valueOf(ChatModule.CHAT_SESSION_TYPE_GROUP_FOR_MEICALCASE), session.getType());
		// The invitation goes out as a chat message, so the server logs it as chat text that names
		// the invited doctor.
		YaltaTestSupport.waitFor(() -> server.store.list("chatlog").size() == 1);
		assertTrue(server.store.list("chatlog").get(0).getAsJsonObject("inputcontent").get("text").getAsString()
				.contains("邀请了<font color=blue>李医生</font>参加会诊"));
	}

	@Test
	public void aChatImageGoesUpAndIsServedBack() throws Exception {
		File image = new File(screen.getCacheDir(), "photo.jpg");
		// Three bytes are enough; the test only checks their count on the server.
		Files.write(image.toPath(), new byte[] { 9, 8, 7 });
		final AtomicReference<String[]> urls = new AtomicReference<String[]>();
		chat().upLoadChatImage(screen, image.getPath(), new ChatUpLoadImageHandler() {
			@Override
			public void onSuccesUpLoadImage(String webUrl, String saveUrl) {
				urls.set(new String[] { webUrl, saveUrl });
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		// Arguments run left to right, so await fills urls before urls.get() is read. The web URL
		// is the server's files path plus the stored key.
		assertEquals(server.url("/files/" + await(urls)[1]), urls.get()[0]);
		assertEquals(3, server.store.file(urls.get()[1]).length);
	}
}
