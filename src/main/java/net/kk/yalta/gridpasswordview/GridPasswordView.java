/*
 * Builds six cells beside a one-pixel EditText that takes the actual typing. Each text change
 * redraws the cells from the input and then notifies the listener. Type and visibility changes
 * redraw through the same showCells, so the input is the only store of the password. Clicking
 * anywhere on the view focuses the input and asks for the soft keyboard.
 */
package net.kk.yalta.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 格子密码框: six cells, one character each, typed into one input that the cells stand for. A
 * character shows as "•" unless the password is visible.
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

	/**
	 * onChanged fires on every edit, including clearPassword's empty text. onMaxLength follows it
	 * only when the text reaches six characters.
	 */
	public interface OnPasswordChangedListener {
		/** 密码改变 */
		void onChanged(String psw);

		/** 输满了 */
		void onMaxLength(String psw);
	}

	private static final int PASSWORD_LENGTH = 6;
	private final EditText inputView;
	private final TextView[] cells = new TextView[PASSWORD_LENGTH];
	private PasswordType passwordType = PasswordType.NUMBER;
	private boolean passwordVisible;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		inputView = new EditText(context);
		// The filter caps the input at six characters, so showCells never has more text than
		// cells.
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
		// the input is typed into but not seen: the cells show it
		addView(inputView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			cells[i] = new TextView(context);
			cells[i].setGravity(Gravity.CENTER);
			cells[i].setTextColor(Color.BLACK);
			// Alternates the cell background, white for even cells and light grey for odd ones.
			cells[i].setBackgroundColor(i % 2 == 0 ? Color.WHITE : Color.parseColor("#F2F2F2"));
			addView(cells[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCells();
				String psw = s.toString();
				if (listener != null) {
					listener.onChanged(psw);
					if (psw.length() == PASSWORD_LENGTH) {
						listener.onMaxLength(psw);
					}
				}
			}
		});
	}

	private void showCells() {
		String psw = inputView.getText().toString();
		// TEXTVISIBLE shows characters regardless of the toggle. For example, "12" while hidden
		// shows "•", "•" and four empty cells.
		boolean visible = passwordVisible || passwordType == PasswordType.TEXTVISIBLE;
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			cells[i].setText(i >= psw.length() ? "" : visible ? psw.substring(i, i + 1) : "•");
		}
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener onPasswordChangedListener) {
		listener = onPasswordChangedListener;
	}

	@Override
	public void setPasswordType(PasswordType passwordType) {
		this.passwordType = passwordType;
		// NUMBER gets a numeric keyboard and TEXTWEB a web-password text input; any other type
		// gets plain text input.
		inputView.setInputType(passwordType == PasswordType.NUMBER ? InputType.TYPE_CLASS_NUMBER
				: passwordType == PasswordType.TEXTWEB ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
						: InputType.TYPE_CLASS_TEXT);
		showCells();
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!passwordVisible);
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		passwordVisible = visible;
		showCells();
	}

	@Override
	public void clearPassword() {
		// Goes through the text watcher, so the cells clear and the listener gets an empty string.
		inputView.setText("");
	}

	@Override
	public void setPassword(String password) {
		inputView.setText(password);
	}

	@Override
	public String getPassWord() {
		return inputView.getText().toString();
	}
}
