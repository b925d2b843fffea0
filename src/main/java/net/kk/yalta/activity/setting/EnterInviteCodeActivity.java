/*
 * Shows the invite-code screen, where the user can submit an invite code once and share an invite
 * text by SMS, a system share chooser, a WeChat chat, a QR-code page or the clipboard. onCreate
 * inflates the layout, binds the views and click handlers, then creates and registers the WeChat
 * client. onStart then asks the user module for the user's own invite code and for the share
 * hints, each time the screen becomes visible. The share-hint callback stores the texts in fields
 * that the click handlers read later, so a share tapped before that callback arrives reads fields
 * that are still null. An existing invite code locks the input and hides the submit button.
 */
package net.kk.yalta.activity.setting;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.user.LoadInviteCodeHandler;
import net.kk.yalta.biz.user.LoadShareHintHandler;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.utils.KKHelper;

public class EnterInviteCodeActivity extends BaseActivity {

	/*
	 * 输入邀请码页面
	 */
	protected static final String tag = "EnterInviteCodeActivity";
	String appId = "YOUR_WECHAT_APP_ID";// yalta 应用appId
	String appSecret = "YOUR_WECHAT_APP_SECRET";// yalta 应用秘钥
	/**
	 * Created and registered in onCreate and used only by sendWeixin, so it is null before
	 * onCreate runs.
	 */
	IWXAPI api;
	private EditText etInviteCode;
	private Button btnSubmit;
	private Button btnHelp;
	private ProgressDialog progressDialog;
	private TextView tvInviteCodeLabel;
	private TableRow trSms;
	private TableRow trWeibo;
	private TableRow trWeixin;
	private TableRow trQrcode;
	private ImageButton ibCopy;
	/**
	 * Share texts filled by the loadShareHint success callback. They stay null until it arrives,
	 * and each click handler reads the current value at click time.
	 */
	String weibo, sms, weixin, qrcode, copytext;
	/**
	 * Share status from the server; the callback hides the invite area when it is 0.
	 */
	int status;
	private LinearLayout inviteArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_enter_invite_code);
		// 绑定返回按钮
		bindBackButton();

		// 初始化必要控件
		setupViews();

		// 初始化必要事件
		setupListeners();
		// The client is created and registered with the same appId before any sendReq in
		// sendWeixin can run; the registration result is only logged.
		api = WXAPIFactory.createWXAPI(this, appId, false);
		boolean b = api.registerApp(appId);
		Log.d(tag, "registerApp:" + b);

	}

	// 生成唯一标识
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, e.g. "text" at time 12345 gives
		// "text12345". Two calls in the same millisecond get the same value.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 加载数据
		loadData();
		// Both loads run on every onStart, so returning from a share screen refreshes the code and
		// the hints.
		loadShareHint();
	}

	/*
	 * 加载页面数据
	 */
	private void loadData() {
		// 获取本人的邀请码
		BizLayer.getInstance().getUserModule()
				.loadInviteCode(this, new LoadInviteCodeHandler() {

					@Override
					public void onGotDataFailed(YaltaError error) {
						// 获取邀请码失败，暂时不需要提示
					}

					@Override
					public void onLoadInviteCodeSuccess(String inviteCode) {
						// A null or empty code means no invite code has been entered yet, so the
						// field stays editable and submit stays visible.
						if (inviteCode != null && inviteCode.length() > 0) { // 获取到邀请码代表已被邀请，直接显示为已输入，没有输入按钮
							etInviteCode.setText(inviteCode);
							etInviteCode.setEnabled(false);
							btnSubmit.setVisibility(View.GONE);
						}
					}

				});

	}

	private void loadShareHint() {

		// 获取分享连接并显示
		BizLayer.getInstance().getUserModule()
				.loadShareHint(this, new LoadShareHintHandler() {

					@Override
					public void onGotDataFailed(YaltaError error) {
					}

					@Override
					public void onLoadShareHintSuccess(int status,
							String desc, String copytext, String sms,
							String weibo, String weixin, String qrcode) {

						// Kept in fields rather than used here because the share click handlers
						// read them later.
						EnterInviteCodeActivity.this.status = status;
						EnterInviteCodeActivity.this.copytext = copytext;

						EnterInviteCodeActivity.this.sms = sms;
						EnterInviteCodeActivity.this.weibo = weibo;
						EnterInviteCodeActivity.this.weixin = weixin;
						EnterInviteCodeActivity.this.qrcode = qrcode;
						tvInviteCodeLabel.setText(desc);
						// Status 0 hides the whole share area. Any other value leaves it as laid
						// out.
						if (status == 0) {
							inviteArea.setVisibility(View.GONE);
						}

					}
				});

	}

	/*
	 * 初始化UI控件
	 */
	private void setupViews() {
		etInviteCode = (EditText) findViewById(R.id.etInviteCode);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnHelp = (Button) findViewById(R.id.btnHelp);
		tvInviteCodeLabel = (TextView) findViewById(R.id.tvInviteCodeLabel);
		trSms = (TableRow) findViewById(R.id.trSms);
		trWeibo = (TableRow) findViewById(R.id.trWeibo);
		trWeixin = (TableRow) findViewById(R.id.trWeixin);
		trQrcode = (TableRow) findViewById(R.id.trQrcode);
		inviteArea = (LinearLayout) findViewById(R.id.inviteArea);
		ibCopy = (ImageButton) findViewById(R.id.ibCopy);
	}

	/**
	 * 初始化事件
	 */
	private void setupListeners() {
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				enterInviteCode();

			}
		});

		btnHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openHelp();
			}
		});
		trSms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 短信 send message
				Uri uri = Uri.parse("smsto:");
				// ACTION_SENDTO with a bare smsto: URI opens the SMS app with no recipient, and
				// the message body comes from the sms_body extra.
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", sms);
				startActivity(it);
			}
		});
		trWeibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享到微博
				sendByWeibo();
			}

		});
		trWeixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 通过应用分享
				sendWeixin(EnterInviteCodeActivity.this.weixin);
				Log.d(tag, "weixin=" + weixin);
			}

		});
		trQrcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示二维码，传参url
				Intent intent = new Intent(EnterInviteCodeActivity.this,
						DoctorQRCodeActivity.class);
				// Passes the qrcode hint string as the page's URL extra, together with a fixed
				// title.
				intent.putExtra(DoctorQRCodeActivity.EXTRA_CODE_NAVIGATE_URL,
						qrcode);
				intent.putExtra(DoctorQRCodeActivity.EXTRA_CODE_NAVIGATE_TITLE,
						"二维码");
				startActivity(intent);

			}
		});

		ibCopy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 复制功能
				try {
					// Any exception while getting the clipboard or setting the text is caught and
					// reported by the failure toast.
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(copytext);
					KKHelper.showToast("复制成功");
				} catch (Exception e) {
					KKHelper.showToast("复制失败");
				}

			}
		});

	}

	/*
	 * 输入邀请码
	 */
	private void enterInviteCode() {
		// Text is taken as typed, so whitespace-only input passes the empty check and is sent.
		String inviteCode = etInviteCode.getText().toString();
		// 判断邀请码
		if (inviteCode.length() == 0) {
			KKHelper.showToast("请输入邀请码");
		} else {
			// 网络处理等待条显示
			progressDialog = KKHelper.showProgreeDialog(this);
			// 输入邀请码
			BizLayer.getInstance().getUserModule()
					.enterInviteCode(inviteCode, this, new SimpleHttpResponseHandler() {
						@Override
						public void onSuccess() {
							// The dialog is dismissed in both callbacks. On success the server
							// message is shown and submit is disabled to block a second submit.
							progressDialog.dismiss();
							KKHelper.showToast(getMsg());
							btnSubmit.setEnabled(false);
						}

						@Override
						public void onFailure(YaltaError error) {
							progressDialog.dismiss();
						}
					});
		}
	}

	/*
	 * 打开邀请码帮助
	 */
	private void openHelp() {
		Intent intent = new Intent(this, DoctorQRCodeHelpActivity.class);
		startActivity(intent);
	}

	/**
	 * 通过微信分享
	 */
	private void sendWeixin(String msg) {
		Log.d(tag, "msg");
		// 初始化一个 WXTextObject 对象

		WXTextObject textObj = new WXTextObject();

		textObj.text = msg;

		// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象

		WXMediaMessage msg1 = new WXMediaMessage();

		msg1.mediaObject = textObj;

		// 发送文本类型的消息时，title 字段不起作用
		msg1.description = msg;

		// 构造一个 Req

		SendMessageToWX.Req req = new SendMessageToWX.Req();

		// An id like "text12345" lets WeChat's response be matched to this request.
		req.transaction = buildTransaction("text"); // transaction 字段用于唯一标识一个请求

		req.message = msg1;

		// WXSceneSession sends the text to a single chat.
		req.scene = SendMessageToWX.Req.WXSceneSession; // 分享到会话

		// 调用 api 接口发送数据到微信

		boolean b = api.sendReq(req);
		// sendReq reports whether the request was handed to WeChat. The result is only logged, so
		// the user gets no feedback when it returns false.
		Log.d(tag, "end +" + b);

	}

	/**
	 * 通过微博分享
	 */
	private void sendByWeibo() {
		// Builds a generic plain-text ACTION_SEND wrapped in a chooser, so the user picks any app
		// that accepts text, with the weibo hint as the content.
		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND);// 设置分享行为
		share_intent.setType("text/plain");// 设置分享内容的类型
		share_intent.putExtra(Intent.EXTRA_SUBJECT, "邀请");// 添加分享内容标题
		share_intent.putExtra(Intent.EXTRA_TEXT, weibo);// 添加分享内容
		// 创建分享的Dialog
		share_intent = Intent.createChooser(share_intent, "邀请");
		startActivity(share_intent);
	}

}
