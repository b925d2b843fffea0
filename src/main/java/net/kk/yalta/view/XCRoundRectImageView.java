/*
 * Draws the image clipped to the view's bounds with corners of 8 dp radius.
 */
package net.kk.yalta.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角头像: the image cut to the view's rectangle with rounded corners.
 */
public class XCRoundRectImageView extends ImageView {
	private final Path roundRect = new Path();
	private final RectF bounds = new RectF();

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is worked out on each draw, as 8 dp times the density. The path is rebuilt
		// there too, so the clip follows any change of size.
		float radius = 8 * getResources().getDisplayMetrics().density;
		bounds.set(0, 0, getWidth(), getHeight());
		roundRect.reset();
		roundRect.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// save and restore undo the clip after the image is drawn, so later drawing on the canvas
		// is not clipped.
		canvas.save();
		canvas.clipPath(roundRect);
		super.onDraw(canvas);
		canvas.restore();
	}
}
