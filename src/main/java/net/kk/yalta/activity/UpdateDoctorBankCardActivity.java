package net.kk.yalta.activity;

import android.os.Bundle;
import android.widget.TextView;

import net.kk.yalta.R;

/**
 * 更换银行卡: the add-card form under its own title. The card it sends (user.addbankcard) takes the
 * place of the bound one; on success it finishes, and the card screen shows the new card.
 */
public class UpdateDoctorBankCardActivity extends AddBankCardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText("更换银行卡");
	}
}
