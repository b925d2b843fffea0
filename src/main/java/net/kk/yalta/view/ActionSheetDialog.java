/*
 * Builds an action sheet shown across the bottom of the screen. builder inflates the layout and
 * creates the Dialog, so it must run before any other method, all of which use the dialog or item
 * list it sets up. addSheetItem appends a text row numbered from 1 in the order added; tapping it
 * runs its listener with that number and closes the sheet, while the cancel text only closes it.
 * Setters return this for chaining, and show displays the dialog.
 */
package net.kk.yalta.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.kk.yalta.R;
import net.kk.yalta.utils.Util;

/**
 * 仿 iOS 的底部菜单: a list of items above a cancel button at the bottom of the screen; a tap on an
 * item calls its listener and closes the sheet.
 */
public class ActionSheetDialog {
	private final Context context;
	private Dialog dialog;
	/**
	 * The list the item rows are added to, set by builder.
	 */
	private LinearLayout lLayout_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog is read on the tap, after builder has assigned it below.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		// the whole width of the screen, at its bottom
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Adds an item below the others; which is its number, from 1.
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// One more than the rows already in the list, so the third item added gets 3.
		final int which = lLayout_content.getChildCount() + 1;
		TextView textView = new TextView(context);
		textView.setText(strItem);
		textView.setTextSize(18);
		textView.setGravity(Gravity.CENTER);
		// 12 dp of vertical padding in pixels, e.g. 36 px at density 3.
		int padding = Util.dip2px(context, 12);
		textView.setPadding(0, padding, 0, padding);
		textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
		// colorId is a colour resource, resolved to a colour here.
		textView.setTextColor(context.getResources().getColor(color.colorId));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dismiss; a null listener throws on the tap.
				listener.onClick(which);
				dialog.dismiss();
			}
		});
		lLayout_content.addView(textView);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public enum SheetItemColor {
		Black(R.color.black);

		/**
		 * Colour resource id for the item text.
		 */
		private final int colorId;

		SheetItemColor(int colorId) {
			this.colorId = colorId;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
