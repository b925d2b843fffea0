package net.kk.yalta.activity;

import android.app.Activity;
import android.view.View;

import net.kk.yalta.R;

/**
 * 旧版界面的基类: 提供返回按钮(btn_back)的绑定.
 */
public class BaseActivity extends Activity
{
	/**
	 * 点击界面上的 btn_back 关闭当前界面.
	 */
	protected void bindBackButton()
	{
		View btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
