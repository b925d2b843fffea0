package net.kk.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import net.kk.yalta.R;

/**
 * 居中显示的小提示框: 一个图标(spinnerImageView)和一行文字.
 */
public class ProgressHUD extends Dialog
{
	public ProgressHUD(Context context, int theme)
	{
		super(context, theme);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
		dialog.setContentView(R.layout.progress_hud);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.message);
		if (message == null || message.length() == 0)
		{
			tvMessage.setVisibility(View.GONE);
		} else
		{
			tvMessage.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
