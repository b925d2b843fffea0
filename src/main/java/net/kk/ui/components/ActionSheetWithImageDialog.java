/*
 * Dialog that shows a bottom sheet with a cancel button and a favorite row. The cancel button only
 * dismisses, while the favorite row first calls the registered listener's onFavoriteClickListener
 * and then dismisses. The static show method builds the dialog with the ProgressHUD style, anchors
 * it to the bottom with a light dim and displays it, and displaying it runs onCreate, which wires
 * the views.
 */
package net.kk.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.kk.yalta.R;

public class ActionSheetWithImageDialog extends Dialog
{
	TextView tvFavorite;
	private ActionSheetWithImageDialogListener listener;
	
	public ActionSheetWithImageDialog(Context context)
	{
		super(context);
	}

	public ActionSheetWithImageDialog(Context context, int theme)
	{
		super(context, theme);
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ActionSheetWithImageDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener favoriteListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The listener is read at click time, so setListener may be called after show.
			if(listener != null)
			{
				listener.onFavoriteClickListener();
			}
			ActionSheetWithImageDialog.this.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_action_sheet_image);

		Button clickBtn = (Button) this.findViewById(R.id.btnCancel);
		clickBtn.setOnClickListener(clickListener);
		
		tvFavorite = (TextView) this.findViewById(R.id.tvFavorite);
		LinearLayout llFavorite = (LinearLayout) this.findViewById(R.id.llFavorite);
		llFavorite.setOnClickListener(favoriteListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	}

	public static ActionSheetWithImageDialog show(Context context, boolean indeterminate, boolean cancelable,
	        DialogInterface.OnCancelListener cancelListener)
	{
		ActionSheetWithImageDialog dialog = new ActionSheetWithImageDialog(context, R.style.ProgressHUD);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		// getAttributes returns the window's own attribute object, so the gravity set here is kept
		// when that same object goes back through setAttributes with the 0.2 dim.
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);

		dialog.show();

		return dialog;
	}

	public ActionSheetWithImageDialogListener getListener()
	{
		return listener;
	}

	public void setListener(ActionSheetWithImageDialogListener listener)
	{
		this.listener = listener;
	}

	/**
	 * This stays null until onCreate has run, which happens when the dialog is first shown.
	 */
	public TextView getTvFavorite()
	{
		return tvFavorite;
	}

	public void setTvFavorite(TextView tvFavorite)
	{
		this.tvFavorite = tvFavorite;
	}
}
