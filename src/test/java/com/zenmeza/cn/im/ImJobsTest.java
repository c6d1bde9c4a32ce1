/*
 * Robolectric tests that drive the app's chat screens end to end against an in-process IM server
 * and test backend. Each test logs in through login(), which does both the app login and the IM
 * SDK login. It then opens a single or group chat, acts on its views the way a user would, and
 * checks what the list, toasts and message objects show. Screens started for a result are built by
 * hand from the recorded intent, and their answers are passed back with receiveResult. A test
 * switches accounts by calling login() again, which reuses the same in-process server state. The
 * second user then sees what the first one sent.
 */
package com.zenmeza.cn.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.standin.ImServer;
import com.zenmeza.cn.R;
import com.zenmeza.cn.customer.CustomerTestSupport;
import com.zenmeza.cn.activity.ChatLocationActivity;
import com.zenmeza.cn.activity.GroupUserSelectActivity;
import com.zenmeza.cn.activity.common.FileViewerActivity;
import com.zenmeza.cn.activity.common.NativeFileActivity;
import com.zenmeza.cn.activity.login.LoginActivity;
import com.zenmeza.cn.core.FreshInstall;
import com.zenmeza.cn.database.UserDao;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.server.TestServer;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.uikit.media.picker.activity.PickImageActivity;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.wukong.ChatLauncher;
import com.zenmeza.cn.wukong.imkit.chat.controller.ChatSettingActivity;
import com.zenmeza.cn.wukong.imkit.chat.controller.GroupChatActivity;
import com.zenmeza.cn.wukong.imkit.chat.controller.SingleChatActivity;
import com.zenmeza.cn.wukong.imkit.chat.controller.UnReadMessageMemberActivity;
import com.zenmeza.cn.wukong.imkit.chat.item.BaseMessageItem;
import com.zenmeza.cn.wukong.imkit.chat.item.SentMessage;
import com.zenmeza.cn.wukong.imkit.session.controller.SessionListFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat jobs through the app's chat screens, against the in-process IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

	/**
	 * Robolectric application context, shared by the DAOs, preferences and system services the
	 * tests use.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, in this order: reset, start the test server, then store three
	 * contacts with ids 1 to 3. Later code looks these ids up through contact().
	 */
	@Before
	public void setUp() throws Exception {
		FreshInstall.reset();
		TestServer.start();
		List<User> contacts = new ArrayList<User>();
		for (String[] u : new String[][]{{"1", "张伟"}, {"2", "李娜"}, {"3", "王强"}}) {
			User user = new User();
			user.setUserId(u[0]);
			user.setUserName(u[1]);
			contacts.add(user);
		}
		UserDao.getInstance(ctx).saveAll(contacts);
	}

	/** Logs in as LoginActivity does: the app user, then the IM login with the server's signModel. */
	private User login(String phone) throws Exception {
		// The backend answers with a JSON object that carries the user, an access token and a
		// signModel. The signModel is itself a JSON string, so it is parsed again below.
		JSONObject o = new JSONObject(ApiRequests.login(phone, "123456", "test-device", "android", "1.0"));
		User user = JsonUtils.fromJson(o.getString("user"), User.class);
		AppPrefs.saveLoginUserId(ctx, user.getUserId());
		UserLoginDao.getInstance(ctx).saveUser(user);
		// Clears the cached user after the new login user is saved, so the app's next read sees
		// this account.
		UserCache.clearUser();
		AppPrefs.saveSession(ctx, o.getString("accessToken"));
		JSONObject sign = new JSONObject(o.getString("signModel"));
		// A one-element array lets the anonymous callback set a flag that the enclosing method can
		// still read.
		final boolean[] ok = new boolean[1];
		AuthService.getInstance().login(LoginActivity.buildLoginParam(sign.getString("domain"), sign.getLong("openId"),
				sign.getString("nonce"), sign.getLong("timestamp"), sign.getString("signature")), new Callback<AuthInfo>() {
			public void onSuccess(AuthInfo info) {
				ok[0] = true;
			}

			// Failure is not recorded; it only shows up as the assertion below failing.
			public void onException(String code, String reason) {
			}

			public void onProgress(AuthInfo info, int p) {
			}
		});
		// Requires the SDK to call onSuccess before login() returns. If the callback came later on
		// another thread, this assertion would fail.
		assertTrue(ok[0]);
		return user;
	}

	/**
	 * Lets posted and background work settle. It runs ten rounds of 50 ms main-looper time plus 20
	 * ms real sleep, so about 500 ms of looper time and 200 ms of wall time.
	 */
	private static void idle() throws Exception {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume. idle() then lets its first
		// loads finish before the caller reads views.
		T a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> c) throws Exception {
		// Launches made from an Activity are recorded on that activity's shadow. Launches made
		// from another context land on the application's shadow, so that one is checked second.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("no screen started, expected " + c.getSimpleName(), next);
		// Fails if the launched screen is not the expected class, before it is built.
		assertEquals(c.getName(), next.getComponent().getClassName());
		return start(c, next);
	}

	/**
	 * Measures and lays out the list at 480 by 4000 px. Without a layout pass a ListView has no
	 * child rows, and getChildAt would return null. The tall height keeps the test's few rows on
	 * screen.
	 */
	private static ListView chatList(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	private static BaseMessageItem lastItem(Activity chat) {
		ListView list = chatList(chat);
		// Reads the adapter's last item, which is the newest message row. On an empty list the
		// index is -1 and the call throws.
		return (BaseMessageItem) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
	}

	private static void send(Activity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
		// The send button reads the composer's text at click time, so the text must be set first.
		chat.findViewById(R.id.buttonSendMessage).performClick();
		idle();
	}

	private static com.alibaba.wukong.im.MessageBuilder builder() {
		// Gets the SDK's message factory used to build file and audio messages that did not come
		// from the composer.
		return com.alibaba.wukong.im.IMEngine.getIMService(com.alibaba.wukong.im.MessageBuilder.class);
	}

	/** Sends a message into the open chat's conversation as another client of the same user would. */
	private static void sendInto(Activity chat, Message message) throws Exception {
		// The chat screen holds its conversation in the session_conversation extra. Sending into
		// it with no callback makes the message arrive the way a send from elsewhere would.
		Conversation conversation = (Conversation) chat.getIntent().getSerializableExtra("session_conversation");
		message.sendTo(conversation, null);
		idle();
	}

	/** Taps the composer's action with that title, in the panel that 更多 opens (tapping 更多 first when it is closed). */
	private static void tapAction(Activity chat, int title) throws Exception {
		// The action bar may not be inflated yet (null) or may be hidden. In either case the more
		// button is clicked first and the bar looked up again.
		ViewGroup bar = (ViewGroup) chat.findViewById(R.id.actionsLayout);
		if (bar == null || bar.getVisibility() != View.VISIBLE) {
			chat.findViewById(R.id.buttonMoreFuntionInText).performClick();
			idle();
			bar = (ViewGroup) chat.findViewById(R.id.actionsLayout);
		}
		for (int i = 0; i < bar.getChildCount(); i++) {
			View button = bar.getChildAt(i);
			// Matches on the button's visible text against the resource string, so the order of
			// the actions does not matter.
			if (button instanceof TextView && chat.getString(title).equals(((TextView) button).getText().toString())) {
				button.performClick();
				return;
			}
		}
		// Reached only when no child TextView carries the title.
		throw new AssertionError("no action " + chat.getString(title));
	}

	/** Contacts synced from the server carry a pinyin, which the @ picker sorts by. */
	private void giveContactsPinyin() {
		// Reads each contact back from the DAO and saves it again with the pinyin field set, so
		// the ids and names from setUp are kept.
		List<User> synced = new ArrayList<User>();
		for (String id : new String[]{"1", "2", "3"}) {
			User user = contact(id);
			user.setPinyin("");
			synced.add(user);
		}
		UserDao.getInstance(ctx).saveAll(synced);
	}

	/** Types an @, which opens the member picker: taps the member there, saves, and hands its answer back. */
	private static void mention(Activity chat, String userId) throws Exception {
		((EditText) chat.findViewById(R.id.editTextMessage)).append("@");
		// Appending @ makes the chat start the picker for a result; that recorded intent is what
		// the picker is built from.
		Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
		com.zenmeza.cn.wukong.imkit.chat.controller.AtMemberActivity picker = start(
				com.zenmeza.cn.wukong.imkit.chat.controller.AtMemberActivity.class, asked);
		ListView members = (ListView) picker.findViewById(R.id.contact_select_lv);
		// Every row whose user id matches is clicked, so a duplicate row would be toggled twice.
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			if (userId.equals(((User) members.getAdapter().getItem(i)).getUserId())) {
				members.performItemClick(null, i, 0);
			}
		}
		picker.findViewById(R.id.add_save).performClick();
		// Passes the picker's result code and data back to the chat, as the system would when the
		// picker finishes.
		shadowOf(chat).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The HomeActivity title button's screen: picks users and opens the new group chat. */
	private GroupChatActivity createGroup(User... members) throws Exception {
		// Opens the selection screen in select_type "0", the mode used here to create a group.
		Intent intent = new Intent(ctx, GroupUserSelectActivity.class);
		intent.putExtra("select_type", "0");
		GroupUserSelectActivity select = start(GroupUserSelectActivity.class, intent);
		// the user list loads from the server first
		final ListView users = (ListView) select.findViewById(R.id.contact_select_lv);
		// Waits up to 200 idle rounds, about 40 s of real time, for the adapter to be set.
		// Selecting before then would have no list to act on.
		for (int i = 0; i < 200 && users.getAdapter() == null; i++) {
			idle();
		}
		for (User u : members) {
			select.setUserSelected(u, true);
		}
		select.findViewById(R.id.group_user_select_btn).performClick();
		idle();
		// After the create click and idle, the selection screen must have started the new group
		// chat; it is built and returned.
		return next(select, GroupChatActivity.class);
	}

	/** The settings' group-name row opens the rename screen: types the name, saves, and hands its answer back. */
	private static void rename(ChatSettingActivity settings, String name) throws Exception {
		// The group-name row starts the rename screen for a result. The answer goes back into
		// settings, and the open chat's title follows from it.
		settings.findViewById(R.id.layout_group_name).performClick();
		Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
		com.zenmeza.cn.wukong.imkit.chat.controller.ModifyGroupChatNameActivity rename = start(
				com.zenmeza.cn.wukong.imkit.chat.controller.ModifyGroupChatNameActivity.class, asked);
		((EditText) rename.findViewById(R.id.et_new_name)).setText(name);
		rename.findViewById(R.id.add_save).performClick();
		shadowOf(settings).receiveResult(asked, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		idle();
	}

	/** Opens the first row of the Home tab's session list (SessionListFragment). */
	private <T extends Activity> T openFirstSession(Class<T> chat) throws Exception {
		// Hosts the session-list fragment in a bare FragmentActivity. commitNow attaches it
		// synchronously, so getView() is non-null right after.
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		SessionListFragment sessions = new SessionListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sessions).commitNow();
		idle();
		ListView rows = (ListView) sessions.getView().findViewById(R.id.session_list);
		// At least one session must exist for the current user before row 0 is tapped.
		assertTrue(rows.getAdapter().getCount() > 0);
		rows.performItemClick(null, 0, 0);
		return next(host, chat);
	}

	/**
	 * The file action (fourth action of the composer) sends plan.txt, picked in the app's file picker, which
	 * lists the files the phone holds in the app's download folder.
	 */
	private static void sendPlan(Activity chat) throws Exception {
		// Writes a four-character text file into the app's download folder before the picker
		// opens, so it can appear in the picker's list.
		File file = new File(com.zenmeza.cn.util.FileUtils2.downloadDir, "plan.txt");
		// Creates the download folder if it is missing; FileWriter fails when the parent directory
		// does not exist.
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write("plan");
		w.close();
		tapAction(chat, R.string.input_panel_file);
		// Arguments are the picker screen class, its list id, the row text to choose and its done
		// button id.
		CustomerTestSupport.pick(chat, NativeFileActivity.class, R.id.file_select_native_lv, "plan.txt", R.id.native_file_bottom_done);
		idle();
	}

	private User contact(String id) {
		// Returns what the DAO holds for that id. Ids 1 to 3 exist because setUp stored them.
		return UserDao.getInstance(ctx).getByUserId(id);
	}

	@Test
	public void groupChatIsCreatedSentListedAndRead() throws Exception {
		login("13800000001");
		GroupChatActivity chat = createGroup(contact("2"), contact("3"));
		// The title counts the creator plus the two chosen members, giving 3.
		assertEquals("(3)", ((TextView) chat.findViewById(R.id.title_count)).getText().toString());
		send(chat, "大家好[微笑]");
		Message sent = lastItem(chat).getMessage();
		assertEquals("大家好[微笑]", ((MessageContent.TextContent) sent.messageContent()).text());
		// Two unread means both other members have not read the message yet.
		assertEquals(2, sent.unReadCount());
		assertTrue(CustomerTestSupport.texts(chatList(chat)).contains("大家好"));

		// the second member sees the group in the Home tab's session list and opens it
		login("13800000002");
		// login() switches the current user to the second member, whose session list then holds
		// the group.
		GroupChatActivity received = openFirstSession(GroupChatActivity.class);
		assertTrue(CustomerTestSupport.texts(chatList(received)).contains("大家好"));
		// showing a received message reads it: one receiver left
		assertEquals(1, sent.unReadCount());
		assertFalse(sent.allReceiversRead());
	}

	@Test
	public void singleChatFailedSendIsResent() throws Exception {
		login("13800000001");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChatLauncher.launchChat(host, contact("2"));
		SingleChatActivity chat = next(host, SingleChatActivity.class);
		// Disconnects only around the send. finally reconnects even if the send throws, so the
		// resend below can reach the server.
		ImServer.getInstance().setConnected(false);
		try {
			send(chat, "在吗");
		} finally {
			ImServer.getInstance().setConnected(true);
		}
		SentMessage item = (SentMessage) lastItem(chat);
		// A send made while disconnected is left in OFFLINE status, not removed from the list.
		assertEquals(Message.MessageStatus.OFFLINE, item.getMessage().status());
		View row = chatList(chat).getChildAt(chatList(chat).getChildCount() - 1);
		// The last laid-out row is the failed message; its failure icon asks for confirmation
		// before resending.
		row.findViewById(R.id.chatting_notsuccess_iv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// lastItem is read again after the resend; SENT shows the same row now went through.
		assertEquals(Message.MessageStatus.SENT, lastItem(chat).getMessage().status());
	}

	@Test
	public void settingsRenameQuitAndQuitBlocksSending() throws Exception {
		login("13800000001");
		GroupChatActivity chat = createGroup(contact("2"), contact("3"));
		// In the group chat the add_save button opens the chat settings screen.
		chat.findViewById(R.id.add_save).performClick();
		ChatSettingActivity settings = next(chat, ChatSettingActivity.class);

		rename(settings, "周会");
		// The chat activity stays alive behind settings, so its title is read directly after the
		// rename.
		assertEquals("周会", ((TextView) chat.findViewById(R.id.title)).getText().toString());

		settings.findViewById(R.id.group_setting_top).performClick();
		idle();
		Conversation conversation = (Conversation) settings.getIntent().getSerializableExtra("conversation");
		// Pinning gives the conversation a positive top value. Zero would mean it is not pinned.
		assertTrue(conversation.getTop() > 0);

		settings.findViewById(R.id.quit_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Quitting may or may not ask for confirmation, so the positive button is pressed only
		// when a dialog is showing.
		if (confirm != null && confirm.isShowing()) {
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		idle();
		assertEquals(Conversation.ConversationStatus.QUIT, conversation.status());
		// The item count is taken before the send, to show the blocked send adds no row.
		int before = chatList(chat).getAdapter().getCount();
		send(chat, "还在吗");
		assertEquals("您已经被移除讨论组", ShadowToast.getTextOfLatestToast());
		assertEquals(before, chatList(chat).getAdapter().getCount());
	}

	@Test
	public void recalledMessageLeavesBothChats() throws Exception {
		login("13800000001");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChatLauncher.launchChat(host, contact("2"));
		SingleChatActivity chat = next(host, SingleChatActivity.class);
		send(chat, "发错了");
		// Keeps the first sent row so that menu entry 5 can be applied to it after a second
		// message is sent.
		SentMessage item = (SentMessage) lastItem(chat);
		send(chat, "这条对");
		int count = chatList(chat).getAdapter().getCount();
		item.onMenuItemSelected(chat, 5);
		idle();
		// Menu entry 5 must remove exactly one row: with two sent rows, count becomes count minus
		// 1.
		assertEquals(count - 1, chatList(chat).getAdapter().getCount());

		// past the two minutes a sent message stays
		SentMessage late = (SentMessage) lastItem(chat);
		((com.alibaba.wukong.im.MessageImpl) late.getMessage()).mCreatedAt -= 2 * 60 * 1000;
		late.onMenuItemSelected(chat, 5);
		idle();
		assertEquals("两分钟内的消息才能撤回", ShadowToast.getTextOfLatestToast());
		// The refusal shows a toast and leaves the row count unchanged.
		assertEquals(count - 1, chatList(chat).getAdapter().getCount());
		((com.alibaba.wukong.im.MessageImpl) late.getMessage()).mCreatedAt += 2 * 60 * 1000;

		// the peer's chat no longer shows it either
		login("13800000002");
		SingleChatActivity peer = openFirstSession(SingleChatActivity.class);
		// The peer's single chat is the first row of the second user's session list; its text must
		// hold the kept message and not the removed one.
		String shown = CustomerTestSupport.texts(chatList(peer));
		assertTrue(shown.contains("这条对"));
		assertFalse(shown.contains("发错了"));
	}

	@Test
	public void openUnreadMembersAndReceivedFile() throws Exception {
		login("13800000001");
		GroupChatActivity chat = createGroup(contact("2"), contact("3"));
		send(chat, "看看这个");
		View row = chatList(chat).getChildAt(chatList(chat).getChildCount() - 1);
		// Tapping the unread count on the newest row opens the list of members who have not read
		// it.
		row.findViewById(R.id.chatting_unreadcount_tv).performClick();
		UnReadMessageMemberActivity unread = next(chat, UnReadMessageMemberActivity.class);
		ListView members = (ListView) unread.findViewById(R.id.unread_member_list);
		assertEquals(2, members.getAdapter().getCount());
		// The adapter's items are compared with plain strings, which shows each item is the
		// member's name.
		assertEquals(Arrays.asList("李娜", "王强"), Arrays.asList(members.getAdapter().getItem(0), members.getAdapter().getItem(1)));

		sendPlan(chat);

		login("13800000002");
		GroupChatActivity received = openFirstSession(GroupChatActivity.class);
		View fileRow = chatList(received).getChildAt(chatList(received).getChildCount() - 1);
		assertTrue(CustomerTestSupport.texts(fileRow).contains("plan.txt"));
		// On the receiving side, a tap on the file opens the in-app viewer. The viewer is handed
		// the FileContent under the message extra.
		fileRow.findViewById(R.id.file_layout).performClick();
		Intent open = shadowOf(received).getNextStartedActivity();
		assertEquals(FileViewerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("plan.txt", ((MessageContent.FileContent) open.getSerializableExtra("message")).fileName());
	}

	@Test
	public void composerSendsMentionPhotoAndLocation() throws Exception {
		login("13800000001");
		giveContactsPinyin();
		GroupChatActivity chat = createGroup(contact("2"), contact("3"));
		// 更多 opens the panel of the composer's actions
		chat.findViewById(R.id.buttonMoreFuntionInText).performClick();
		// The panel opened by the more button lists the location action among the composer's
		// actions.
		assertTrue(CustomerTestSupport.texts(chat.transmitter.getView()).contains("位置"));
		// a typed @ opens the member picker, which hands back the chosen member
		mention(chat, "2");
		((EditText) chat.findViewById(R.id.editTextMessage)).append("开会");
		chat.findViewById(R.id.buttonSendMessage).performClick();
		idle();
		com.alibaba.wukong.im.MessageImpl mention = (com.alibaba.wukong.im.MessageImpl) lastItem(chat).getMessage();
		// The mention is keyed by user id 2 as a long and maps to that member's display name.
		assertEquals("李娜", mention.atOpenIds().get(2L));

		// the photo action (first action) sends the picked image
		File photo = new File(ctx.getCacheDir(), "photo.png");
		// Writes an 8 by 8 PNG into the cache folder as the image the system chooser will return.
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
		bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		tapAction(chat, R.string.input_panel_photo);
		Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The app's picker is built from the intent the chat started for a result.
		PickImageActivity pick = start(PickImageActivity.class, asked);
		// the app's picker asks the system's image chooser (outside the app), which answers with the photo
		Intent chooser = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		// The chooser's answer is a file URI. The picker copies the image and returns a path in
		// EXTRA_FILE_PATH.
		shadowOf(pick).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
		shadowOf(chat).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		idle();
		// the picker hands on its own copy of the photo
		String picked = shadowOf(pick).getResultIntent().getStringExtra(PickImageActivity.EXTRA_FILE_PATH);
		// The copy must be byte-for-byte the same as the chosen file, even though its path
		// differs.
		org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), java.nio.file.Files.readAllBytes(new File(picked).toPath()));
		// The sent image message points at the picker's copy, not at the original file.
		assertEquals(picked, ((MessageContent.ImageContent) lastItem(chat).getMessage().messageContent()).url());

		// the location action (third action) sends the chosen place
		// the phone stands at 天安门; the location screen locates it and lists the places around, the user taps one
		android.location.LocationManager lm = (android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(39.908692);
		here.setLongitude(116.397477);
		here.setTime(System.currentTimeMillis());
		// The provider is enabled and given a last known fix, so the location screen finds a
		// position without waiting for updates.
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
		tapAction(chat, R.string.input_panel_location);
		// Chooses the row whose text is that place, in the location screen's list of nearby
		// places, and confirms with add_save.
		CustomerTestSupport.pick(chat, ChatLocationActivity.class, R.id.chat_loc_poi_list, "天安门", R.id.add_save);
		idle();
		View row = chatList(chat).getChildAt(chatList(chat).getChildCount() - 1);
		assertTrue(CustomerTestSupport.texts(row).contains("天安门"));
	}

	@Test
	public void settingsAddTileTappedBesideItsIconKeepsTheScreen() throws Exception {
		login("13800000001");
		GroupChatActivity chat = createGroup(contact("2"), contact("3"));
		chat.findViewById(R.id.add_save).performClick();
		ChatSettingActivity settings = next(chat, ChatSettingActivity.class);
		android.widget.GridView grid = (android.widget.GridView) settings.findViewById(R.id.avatar_grid);
		// three members, then the add tile and the owner's delete tile
		assertEquals(5, grid.getAdapter().getCount());
		// Clicks with a null view, as if the tap landed on the tile and not on its icon. The
		// screen must not finish for either tile.
		grid.performItemClick(null, 3, 0);
		grid.performItemClick(null, 4, 0);
		idle();
		assertFalse(settings.isFinishing());
	}

	@Test
	public void mentionAfterGreetingIsSent() throws Exception {
		login("13800000001");
		giveContactsPinyin();
		GroupChatActivity chat = createGroup(contact("2"), contact("3"));
		EditText input = (EditText) chat.findViewById(R.id.editTextMessage);
		// The greeting is typed before the @, so the mention is inserted after existing text.
		input.append("大家好");
		// a typed @ opens the member picker
		mention(chat, "2");
		chat.findViewById(R.id.buttonSendMessage).performClick();
		idle();
		com.alibaba.wukong.im.MessageImpl mention = (com.alibaba.wukong.im.MessageImpl) lastItem(chat).getMessage();
		// The mention must survive being typed after other text, still mapping user id 2 to that
		// member's name.
		assertEquals("李娜", mention.atOpenIds().get(2L));
	}

	@Test
	public void emojiDeleteAfterPlainClosingBracket() throws Exception {
		login("13800000001");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChatLauncher.launchChat(host, contact("2"));
		SingleChatActivity chat = next(host, SingleChatActivity.class);
		// Opens the emoji panel, which holds the face grid used below.
		chat.findViewById(R.id.buttonEmojiMessage_).performClick();
		idle();
		EditText input = (EditText) chat.findViewById(R.id.editTextMessage);
		input.setText("好的]");
		// The cursor sits at the end, right after the bracket, where delete acts.
		input.setSelection(input.getText().length());
		android.widget.GridView faces = (android.widget.GridView) chat.findViewById(R.id.face_grid);
		// the delete cell follows the faces
		faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0);
		assertEquals("好的", input.getText().toString());
	}

	@Test
	public void otherGroupRenamedLeavesOpenChatTitle() throws Exception {
		login("13800000001");
		GroupChatActivity first = createGroup(contact("2"), contact("3"));
		// The first chat's title is kept so it can be checked after the second group is renamed.
		String title = ((TextView) first.findViewById(R.id.title)).getText().toString();
		// Both groups have the same members, so only the conversation, not the members, tells
		// their titles apart.
		GroupChatActivity second = createGroup(contact("2"), contact("3"));
		second.findViewById(R.id.add_save).performClick();
		ChatSettingActivity settings = next(second, ChatSettingActivity.class);
		rename(settings, "周会");
		assertEquals("周会", ((TextView) second.findViewById(R.id.title)).getText().toString());
		// A rename of the second group must not change the first chat, which is still open.
		assertEquals(title, ((TextView) first.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void sentFileWithoutLocalPathTapKeepsTheChat() throws Exception {
		login("13800000001");
		GroupChatActivity chat = createGroup(contact("2"), contact("3"));
		// a file sent from another client of the same user carries no local path
		sendInto(chat, builder().buildFileMessage("https://www.appserver.example:8888/files/plan.txt", 4, "plan.txt", "txt"));
		View row = chatList(chat).getChildAt(chatList(chat).getChildCount() - 1);
		assertTrue(CustomerTestSupport.texts(row).contains("plan.txt"));
		row.findViewById(R.id.file_layout).performClick();
		idle();
		// Tapping a file with no local copy must not close the chat.
		assertFalse(chat.isFinishing());
	}

	@Test
	public void receivedVoiceThatFailedPlaysAgainOnTap() throws Exception {
		login("13800000001");
		GroupChatActivity chat = createGroup(contact("2"), contact("3"));
		// An audio message whose address points outside the test setup, so playing it fails on the
		// receiving side.
		sendInto(chat, builder().buildAudioMessage("https://www.appserver.example:8888/voice/1.amr", 3000, null));

		login("13800000002");
		GroupChatActivity received = openFirstSession(GroupChatActivity.class);
		View row = chatList(received).getChildAt(chatList(received).getChildCount() - 1);
		row.findViewById(R.id.chatting_content_tv).performClick();
		idle();
		assertEquals(ctx.getString(R.string.audio_play_err), ShadowToast.getTextOfLatestToast());
		// Remembers the toast count so the second tap can be shown to raise a new error toast.
		int shown = ShadowToast.shownToastCount();
		// the failed clip is tried again, not stopped
		row.findViewById(R.id.chatting_content_tv).performClick();
		idle();
		// One more toast shows the second tap tried to play again, instead of treating the tap as
		// a stop.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void sentFileTappedOpensInAViewerApp() throws Exception {
		login("13800000001");
		GroupChatActivity chat = createGroup(contact("2"), contact("3"));
		sendPlan(chat);
		// the sender taps the sent file, which opens in an app that views text
		View row = chatList(chat).getChildAt(chatList(chat).getChildCount() - 1);
		row.findViewById(R.id.file_layout).performClick();
		// For a file the sender has locally, the tap starts an ACTION_VIEW intent for an outside
		// viewer app.
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// the viewer app reads the file through the URI it was given
		assertEquals("plan", new java.util.Scanner(ctx.getContentResolver().openInputStream(view.getData())).nextLine());
	}

	/**
	 * The composer's 拍摄 action opens the app's picker, which asks the system's camera (outside the app); the camera
	 * writes a photo where the picker asks, optionally after the picker was recreated (the phone turned) meanwhile.
	 */
	private static void takePhoto(Activity chat, boolean turnedWhileCameraOpen) throws Exception {
		// The take action starts the picker for a result; that intent builds the picker.
		tapAction(chat, R.string.input_panel_take);
		Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
		// Keeps the controller and not just the activity, so that recreate() can swap the picker
		// instance while the camera is open.
		org.robolectric.android.controller.ActivityController<PickImageActivity> pick = Robolectric.buildActivity(PickImageActivity.class, asked).setup();
		Intent camera = shadowOf(pick.get()).getNextStartedActivityForResult().intent;
		// The picker must ask the system camera, and it passes the output URI in EXTRA_OUTPUT.
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		if (turnedWhileCameraOpen) {
			// Recreation replaces the picker instance. The camera result must still be matched to
			// the output URI the first instance gave.
			pick.recreate();
		}
		// Writes a JPEG where the camera would, at the URI the picker handed out.
		java.io.OutputStream out = chat.getContentResolver().openOutputStream((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// pick.get() is the current instance, the new one after a recreate. The data is null
		// because the camera writes only to EXTRA_OUTPUT.
		shadowOf(pick.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// The picker's answer goes back to the chat, which sends the image.
		shadowOf(chat).receiveResult(asked, shadowOf(pick.get()).getResultCode(), shadowOf(pick.get()).getResultIntent());
		idle();
	}

	/** A photo taken in a new group's composer goes into the chat. */
	private void cameraPhotoSent(boolean turnedWhileCameraOpen) throws Exception {
		// Shared body of the two camera tests; only the recreate flag differs.
		login("13800000001");
		GroupChatActivity chat = createGroup(contact("2"), contact("3"));
		takePhoto(chat, turnedWhileCameraOpen);
		String url = ((MessageContent.ImageContent) lastItem(chat).getMessage().messageContent()).url();
		// The sent image's url is a local file path, and a length above zero shows the photo bytes
		// reached it.
		assertTrue(new File(url).length() > 0);
	}

	@Test
	public void cameraPhotoIsSent() throws Exception {
		cameraPhotoSent(false);
	}

	@Test
	public void cameraPhotoTakenWhileThePhoneTurnsIsSent() throws Exception {
		cameraPhotoSent(true);
	}
}
