/*
 * Shows ProgressHUD overlays from one shared instance. The success and hint variants swap the
 * spinner image for a checkmark or a warning icon. Each then schedules a task on a daemon Timer
 * that fires after 2000 ms. The task posts a what=1 message to the handler, which dismisses that
 * HUD on the handler's thread.
 */
package net.kk.yalta.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import net.kk.ui.components.ProgressHUD;
import net.kk.yalta.R;

public class HUDHelper {

	protected final static String tag = "HUDHelper";
	
	private static HUDHelper singleton;
	
	public static HUDHelper getInstance() {
		if (singleton == null) {
			synchronized (HUDHelper.class) {
				singleton = new HUDHelper();
			}
		}
		return singleton;
	}
	
	private HUDHelper() {
		super();
	}
	
	public ProgressHUD showSuccessHUD(Context context, String label) {
		ProgressHUD progressHUD = ProgressHUD.show(context, label, true, true, null);
		
		// Looks up the spinner view inside the HUD's layout and replaces its image with the
		// checkmark.
		ImageView iv = (ImageView) progressHUD.findViewById(R.id.spinnerImageView);
		iv.setImageResource(R.drawable.hud_checkmark);
		iv.setBackgroundResource(R.drawable.transparent_background);
		
		task = new TimerTaskDismissHud();
		task.setProgressHUD(progressHUD);
		// Daemon timer, so a pending dismissal does not keep the process alive.
		dismissTimer.schedule(task, 2000);

		return progressHUD;
	}
	
	/**
	 * Not scheduled for dismissal; the caller must dismiss the returned HUD.
	 */
	public ProgressHUD showLoadingHUD(Context context) {
		return ProgressHUD.show(context, "Loading", true, true, null);
	}
	
	public ProgressHUD showHintHUD(Context context, String label) {
		ProgressHUD progressHUD = ProgressHUD.show(context, label, true, true, null);
		
		ImageView iv = (ImageView) progressHUD.findViewById(R.id.spinnerImageView);
		iv.setImageResource(R.drawable.hud_warning);
		iv.setBackgroundResource(R.drawable.transparent_background);
		
		task = new TimerTaskDismissHud();
		task.setProgressHUD(progressHUD);
		dismissTimer.schedule(task, 2000);

		return progressHUD;
	}
	
	/**
	 * Only the most recently scheduled task is kept here; earlier tasks still run from the timer.
	 */
	TimerTaskDismissHud task;
	
	private final Timer dismissTimer = new Timer(true);
	
	class TimerTaskDismissHud extends TimerTask {
		
 	   /**
 	    * Runs on the timer thread, so it posts a message instead of touching the view directly.
 	    */
 	   @Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			message.obj = progressHUD;
			handler.sendMessage(message);
		}
		
		private ProgressHUD progressHUD;
		
		public ProgressHUD getProgressHUD() {
			return progressHUD;
		}
		
		public void setProgressHUD(ProgressHUD progressHUD) {
			this.progressHUD = progressHUD;
		}
		
	};
	
	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the
	 * singleton.
	 */
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	        if (msg.what == 1) {
	        	if (msg.obj instanceof ProgressHUD) ((ProgressHUD) msg.obj).dismiss();
	        }
	    }
	};
}
