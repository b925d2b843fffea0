/*
 * A month calendar: the constructor builds a weekday header and a six-by-seven grid of day cells,
 * then shows the current month. showCalendar fills the grid from the Sunday on or before the 1st,
 * stores each cell's "yyyy-MM-dd" text as its tag, enables only the shown month's cells,
 * recolours, then tells the date listener. refresh styles every cell from the marks and
 * dayBgColors maps, and each method that changes a map calls it, so the cells stay in step. A cell
 * click reports its row, column and tag date.
 */
package net.kk.yalta.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 日历: one month as six weeks of seven days from Sunday, with the neighbour months' days that
 * fill the first and last weeks (in grey). Days are keyed by their "yyyy-MM-dd" text: marked days
 * show in bold blue, and a day can be given a background (e.g. the chosen day).
 */
public class KCalendar extends LinearLayout {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Indexed [row][col]; created once and relabelled for each month.
	 */
	private final TextView[][] cells = new TextView[6][7];
	/**
	 * Date text to mark id; refresh only checks whether a date is present.
	 */
	private final Map<String, Integer> marks = new HashMap<String, Integer>();
	/**
	 * Date text to the background resource id drawn behind that day.
	 */
	private final Map<String, Integer> dayBgColors = new HashMap<String, Integer>();
	private int calendarYear;
	/**
	 * 1 to 12, unlike Calendar.MONTH.
	 */
	private int calendarMonth;
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// newRow adds each row to this layout as it is made, so the header comes first and the six
		// weeks follow top to bottom.
		LinearLayout week = newRow();
		for (String day : WEEK) {
			week.addView(newCell(day));
		}
		for (int row = 0; row < 6; row++) {
			LinearLayout line = newRow();
			for (int col = 0; col < 7; col++) {
				// Final copies so each listener reports its own cell.
				final int r = row, c = col;
				cells[row][col] = newCell("");
				cells[row][col].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCalendarClickListener != null) {
							// The tag is set by showCalendar, which the constructor calls before
							// any click can happen.
							onCalendarClickListener.onCalendarClick(r, c, (String) v.getTag());
						}
					}
				});
				line.addView(cells[row][col]);
			}
		}
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1.
		showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView newCell(String text) {
		TextView cell = new TextView(getContext());
		// 10 dp of vertical padding in pixels.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		cell.setPadding(0, padding, 0, padding);
		cell.setGravity(Gravity.CENTER);
		cell.setText(text);
		// Zero width with weight 1 gives seven equal columns.
		cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return cell;
	}

	/**
	 * Shows the month (1-12) of the year.
	 */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		Calendar day = Calendar.getInstance();
		// Clearing first leaves no time-of-day or other fields from the current moment.
		day.clear();
		day.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so this backs up to the Sunday on or
		// before the 1st: a month starting on Wednesday (4) goes back 3 days, and one starting on
		// Sunday stays put. 42 cells always cover the at most 6 + 31 days needed.
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				// Zero-padded, e.g. month 3 day 5 gives "...-03-05"; Locale.US keeps ASCII digits
				// so tags match the map keys.
				cells[row][col].setTag(String.format(Locale.US, "%1$tY-%1$tm-%1$td", day));
				cells[row][col].setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				// Only days of the shown month are enabled; the neighbour months' days are
				// disabled and drawn grey by refresh.
				cells[row][col].setEnabled(day.get(Calendar.MONTH) == month - 1);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		refresh();
		// Also fires from lastMonth and nextMonth; during construction no listener is set yet.
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	private void refresh() {
		for (TextView[] row : cells) {
			for (TextView cell : row) {
				String date = (String) cell.getTag();
				boolean marked = marks.containsKey(date);
				// Disabled cells are light grey even when marked, but the bold typeface follows
				// the mark alone.
				cell.setTextColor(!cell.isEnabled() ? Color.LTGRAY : marked ? Color.rgb(0, 120, 215) : Color.DKGRAY);
				cell.setTypeface(null, marked ? Typeface.BOLD : Typeface.NORMAL);
				Integer bg = dayBgColors.get(date);
				// Resource 0 removes any background left from an earlier month.
				cell.setBackgroundResource(bg == null ? 0 : bg);
			}
		}
	}

	public void lastMonth() {
		// Month 1 goes to month 12 of the previous year; nextMonth does the reverse at 12.
		showCalendar(calendarMonth == 1 ? calendarYear - 1 : calendarYear, calendarMonth == 1 ? 12 : calendarMonth - 1);
	}

	public void nextMonth() {
		showCalendar(calendarMonth == 12 ? calendarYear + 1 : calendarYear, calendarMonth == 12 ? 1 : calendarMonth + 1);
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	/**
	 * Marks these days ("yyyy-MM-dd"); id 0 is the one mark there is.
	 */
	public void addMarks(List<String> dates, int id) {
		// A later call overwrites a date's id; since refresh checks only presence, every id looks
		// the same.
		for (String date : dates) {
			marks.put(date, id);
		}
		refresh();
	}

	/**
	 * The date must use the same "yyyy-MM-dd" text as the tags to show up.
	 */
	public void setCalendarDayBgColor(String date, int resId) {
		dayBgColors.put(date, resId);
		refresh();
	}

	public void removeCalendarDayBgColor(String date) {
		dayBgColors.remove(date);
		refresh();
	}

	public void removeAllBgColor() {
		dayBgColors.clear();
		refresh();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}
}
