/*
 * A RadioGroup that restyles its RadioButton children as joined segments once the layout is
 * inflated: it removes their button drawables and gives them the segment background and text
 * colour list. Only onFinishInflate does this, so buttons added later in code keep their usual
 * look; children that are not RadioButtons are left unchanged.
 */
package net.kk.yalta.ui.components.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.kk.yalta.R;

/**
 * 分段选择控件: 一组单选按钮并排显示为相连的分段, 选中的分段以背景色区分.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton) {
				// 分段不显示单选圆点, 由背景和文字颜色表示是否选中
				RadioButton button = (RadioButton) child;
				button.setButtonDrawable(null);
				button.setBackgroundResource(R.drawable.segment_button);
				button.setTextColor(getResources().getColorStateList(R.color.segment_text));
			}
		}
	}
}
