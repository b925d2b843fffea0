package net.kk.yalta.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.kk.yalta.R;
import net.kk.yalta.fragment.ThisMonthStatisticsFragment;
import net.kk.yalta.fragment.TotalStatisticsFragment;

/**
 * 统计: this month's figures and the totals, one tab each.
 */
public class StatisticsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);
		RadioGroup rg_statistics = (RadioGroup) findViewById(R.id.rg_statistics);
		rg_statistics.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_month) {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fl_layout, new ThisMonthStatisticsFragment()).commit();
				} else if (checkedId == R.id.rb_total) {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fl_layout, new TotalStatisticsFragment()).commit();
				}
			}
		});
		((RadioButton) findViewById(R.id.rb_month)).setChecked(true);
	}
}
