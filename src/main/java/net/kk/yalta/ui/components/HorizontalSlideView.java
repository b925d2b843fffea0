package net.kk.yalta.ui.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal scroll view holding a content view between a left and a right transparent area,
 * so that a left or a right view underneath can be shown by sliding the content view aside.
 *
 * 中间View被设置为setClickable(true),以便移动后的Click能被捕获。
 */
public class HorizontalSlideView extends HorizontalScrollView {
	@SuppressWarnings("unused")
	private static final String TAG = HorizontalSlideView.class.getSimpleName();

	protected View leftTransparent;
	protected View rightTransparent;
	/** 
	 * Point at which the scroll view will be scrolled to when displayed.  This index refers to an index
	 * into the list passed to initViews(). 
	 */
    private int scrollToViewIdx = 1;
  
	protected View contentView;
    private View leftView;
    private View rightView;
    protected View slideToLeftView;
    protected View slideToRightView;
    
    private boolean enableFling = true;
    private boolean enableSpringback = true;
    
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

	protected ClickListenerForScrolling clickListenerForSlide;
	protected OnFlingListener onFlingListener;
	private SlideGestureListener gestureListener;
	private GestureDetector detector;
	protected Context context;
	private float scale;

	public View getContentView(){
		return contentView;
	}
	public void setOnFlingListener(OnFlingListener onFlingListener){
		this.onFlingListener = onFlingListener;
	}
	
	protected int dip2px(float dpValue) {
		// Rounds to the nearest pixel. Example: 60 dp at density 3.0 gives 180.5, stored as 180.
		return (dpValue == 0 ? 0 : (int) (dpValue * scale + 0.5f));
	}
	
	public View  getLeftView() {
		return leftView;
	}
	public void setLeftView(View leftView) {
		this.leftView = leftView;
	}
	public View  getRightView() {
		return rightView;
	}
	public void setRightView(View rightView) {
		this.rightView = rightView;
	}
	public View getSlideToLeftView() {
		return slideToLeftView;
	}
	public View getSlideToRightView() {
		return slideToRightView;
	}

	/*~~~~~~~~~~~~~~~~~~~~        Constructor        ~~~~~~~~~~~~~~~~~~~~*/
	public HorizontalSlideView(Context context) {
		super(context);
		init(context);
	}
	public HorizontalSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public HorizontalSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

    public enum Position{LEFT,CENTER,RIGHT};
	public Position getCurrentPosition() {
		return currentPosition;
	}
	public void setEnableSpringback(boolean enableSpringback) {
		this.enableSpringback = enableSpringback;
	}
	public void setEnableFling(boolean enableFling) {
		this.enableFling = enableFling;
	}
	private HorizontalSlideView.Position currentPosition = HorizontalSlideView.Position.CENTER;
	public enum SlideDirection{NONE,LEFT,RIGHT};
	private SlideDirection currentSlideDirection = SlideDirection.NONE ;
	private boolean canSlide = true;

	/*~~~~~~~~~~~~~~~~~~~~        Methods        ~~~~~~~~~~~~~~~~~~~~*/
	public Position currentPosition(){
		return currentPosition;
	}
	public void slideToCenter(boolean isSmooth){
		clickListenerForSlide.slideToCenter(isSmooth);
	}
	public void slideToLeft(boolean isSmooth){
		clickListenerForSlide.slideToLeft(isSmooth);
	}
	public void slideToRight(boolean isSmooth){
		clickListenerForSlide.slideToRight(isSmooth);
	}
	/**
	 *  Initialize with context. Set fading edges, set up the "transparent view", set up the linearLayout container.
	 * @param context
	 */
	void init(Context context) {
		this.context = context;
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);

		leftTransparent = new TextView(context);
		leftTransparent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		rightTransparent = new TextView(context);
		rightTransparent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		// Overridden later: initViews hides every child and the layout listener shows them all
		// again.
		rightTransparent.setVisibility(View.GONE);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		FrameLayout.LayoutParams params = 
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		// The LinearLayout is child 0. getChildAt(0) elsewhere depends on this being the only
		// child.
		addView(linearLayout, params);
		
		scale = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 先运行一个从左到右移动的动画，然后运行一个从右到左移动的动画（切换view）
	 * @param contentView
	 * @param leftView
	 * @param slideToLeftBtn
	 * @param rightView
	 * @param slideToRightBtn
	 */
	public void springbackToCenter(final View contentView, final  View leftView, final  View slideToLeftBtn, 
			final  View rightView, final  View slideToRightBtn) {
		// Uses the current content's width, not the incoming one.
		int appWidth = this.contentView.getMeasuredWidth();
		int maxRightOffsetX = leftTransparent.getMeasuredWidth();
		
	    // The whole view slides from the left transparent width out to the right edge, then back
	    // in from the right over 500 ms each. The views are swapped and recentred only after the
	    // second animation ends.
	    TranslateAnimation leaving = new TranslateAnimation(maxRightOffsetX, appWidth, 0, 0);
		leaving.setDuration(500);
        final TranslateAnimation entering = new TranslateAnimation(appWidth, 0, 0, 0);
        entering.setDuration(500);
        entering.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}			
			@Override
			public void onAnimationEnd(Animation animation) {
				doChangeViews(contentView, leftView, slideToLeftBtn, rightView, slideToRightBtn);
				clickListenerForSlide.slideToCenter(true);
			}
		});
        
		leaving.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				startAnimation(entering);
			}
		});
		startAnimation(leaving);
	}

	public void changeViews(final View contentView, final View leftView, final View slideToLeftBtn, 
			final View rightView, final View slideToRightBtn){
		if(enableSpringback) {
			springbackToCenter(contentView, leftView, slideToLeftBtn, rightView, slideToRightBtn);
		}else {
			doChangeViews(contentView, leftView, slideToLeftBtn, rightView, slideToRightBtn);
			clickListenerForSlide.slideToCenter(true);
		}
	}
	private void doChangeViews(final View contentView, final View leftView, final View slideToLeftBtn, 
			final View rightView, final View slideToRightBtn) {
		onFlingListener = null;
		this.leftView = leftView;
		this.rightView = rightView;
		// remove old content view
		ViewGroup parent = (ViewGroup) getChildAt(0);
		// Replaces the child at scrollToViewIdx. The new content gets the old content's measured
		// size, so it must be read before contentView is reassigned.
		parent.removeViewAt(scrollToViewIdx);
		
		// switch contentView to current
		int w = this.contentView.getMeasuredWidth();
		int  h = this.contentView.getMeasuredHeight();
		this.contentView = contentView;
		this.contentView.setClickable(true);
		parent.addView(this.contentView, scrollToViewIdx, new FrameLayout.LayoutParams(w, h));
		this.slideToLeftView = slideToLeftBtn;
		this.slideToRightView = slideToRightBtn;
		if (this.slideToLeftView != null) {
		 this.slideToLeftView.setOnClickListener(clickListenerForSlide);
		}
		if (this.slideToRightView != null) {
		 this.slideToRightView.setOnClickListener(clickListenerForSlide);
		}
	}

	/**
	 * Transparent views in left and right invisible area contribute to scrolling. 
	 * The content view sits between them, above the left and right views. 
	 * @param contentView must be the unique one. 
	 * @param leftView could be an unique one of several shared common layout view
	 * @param slideToLeftBtn
	 * @param leftRemainWidth in dp
	 * @param rightView could be an unique one of several shared common layout view
	 * @param slideToRightBtn
	 * @param rightRemainWidth in dp
	 */
	public void initViews(final View contentView, final  View leftView, final  View slideToLeftBtn,
			final float leftRemainWidth, final  View rightView, final  View slideToRightBtn
			, final float rightRemainWidth) {
		// Any fling listener is dropped here and in doChangeViews, so setOnFlingListener must be
		// called after these.
		onFlingListener = null;
		this.leftView = leftView;
		if(this.leftView!=null){
			this.leftView.setVisibility(View.GONE);
		}
		this.rightView = rightView;
		clickListenerForSlide = new ClickListenerForScrolling(this);
		this.slideToLeftView = slideToLeftBtn;
		this.slideToRightView = slideToRightBtn;
		if (this.slideToLeftView != null) {
		 this.slideToLeftView.setOnClickListener(clickListenerForSlide);
		}
		if (this.slideToRightView != null) {
		 this.slideToRightView.setOnClickListener(clickListenerForSlide);
		}
		this.contentView = contentView;
		this.contentView.setClickable(true);
		// Index 1 must hold the content view. scrollToViewIdx and getViewSize rely on this order.
		View [] children = {this.leftTransparent, this.contentView, this.rightTransparent};
		sizeCallbackForSlideToLeftView = 
				new SizeCallbackForSlideToLeftView(dip2px(leftRemainWidth), dip2px(rightRemainWidth));
		initViews(children, scrollToViewIdx, sizeCallbackForSlideToLeftView);
		gestureListener = new SlideGestureListener(this);
		detector = new GestureDetector(gestureListener); 
	}
	private SizeCallbackForSlideToLeftView sizeCallbackForSlideToLeftView;
	
	static class ClickListenerForScrolling implements OnClickListener {
		HorizontalSlideView slideView;
		public ClickListenerForScrolling(HorizontalSlideView slideView) {
			super();
			this.slideView = slideView;
		}
		@Override
		public void onClick(View v) {
			// Off center any click returns to center. At center the clicked button picks the side.
			if(slideView.currentPosition != Position.CENTER){
				slideToCenter(true);				
			}else if(slideView.currentPosition==Position.CENTER){
				if (v.equals(slideView.getSlideToLeftView())) {
					slideToLeft(true);
				}
				else if (v.equals(slideView.getSlideToRightView())) {
					slideToRight(true);
				}				
			}				
		}
		public void slideToRight(boolean isSmooth) {
			if(slideView.getRightView() != null){
				if(slideView.getLeftView() != null){
					slideView.getLeftView().setVisibility(View.GONE);
				}
				slideView.getRightView().setVisibility(View.VISIBLE);
				// Both buttons stay disabled until slideToCenter re-enables them.
				if(slideView.getSlideToLeftView() !=null) slideView.getSlideToLeftView().setEnabled(false);
				if(slideView.getSlideToRightView() !=null) slideView.getSlideToRightView().setEnabled(false);
				// The sum overshoots on purpose; the scroll view clamps it to its maximum.
				// Example: width 1080, remain widths 180 px: children 900 + 1080 + 900, maximum
				// scroll 1800, leaving the content's right 180 px in view.
				int left =
				   (slideView.contentView.getMeasuredWidth() 
		            + slideView.leftTransparent.getMeasuredWidth()
			        + slideView.rightTransparent.getMeasuredWidth());
				if(isSmooth){
					slideView.smoothScrollTo(left, 0);
				}else{
					slideView.scrollTo(left, 0);
				}				
				slideView.currentPosition = Position.RIGHT;
			}			
		}
		public void slideToLeft(boolean isSmooth) {
				// Needs a left view, as slideToRight needs a right view.
				if(slideView.getLeftView() == null) return;
				slideView.getLeftView().setVisibility(View.VISIBLE);
				if(slideView.getRightView() != null){
				   slideView.getRightView().setVisibility(View.GONE);
				}
					if(slideView.getSlideToLeftView() !=null) slideView.getSlideToLeftView().setEnabled(false);
					if(slideView.getSlideToRightView() !=null) slideView.getSlideToRightView().setEnabled(false);
				if(isSmooth){
					// At 0 the whole left transparent area shows, so only leftRemainWidth of the
					// content stays visible at the right edge.
					slideView.smoothScrollTo(0, 0);
				}else{
					slideView.scrollTo(0, 0);
				}
				slideView.currentPosition = Position.LEFT;				
		}
		public void slideToCenter(boolean isSmooth) {
			// This reduces to the left transparent width, the offset at which the content fills
			// the view. Example: 1080 - (1080 - 900) = 900.
			int left = (slideView.contentView.getMeasuredWidth() 
					- (slideView.contentView.getMeasuredWidth() 
						- slideView.leftTransparent.getMeasuredWidth()));
			if(slideView.getSlideToLeftView() !=null) slideView.getSlideToLeftView().setEnabled(true);
			if(slideView.getSlideToRightView() !=null) slideView.getSlideToRightView().setEnabled(true);
			if(isSmooth){
				slideView.smoothScrollTo(left, 0);
			}else{
				slideView.scrollTo(left, 0);
			}
			slideView.currentPosition = Position.CENTER;	
		}
	}

	/**
	 * Add a set of views to a horizontal scroll view.  Each view's size is given by sizeCallback once
	 * the layout is done.  Once the views are measured and re-positioned, the scrollview will be
	 * scrolled to position scrollToViewIdx at its left edge.
	 * @param children views to switch into this horizontal scroll view
	 * @param scrollToViewIdx index of the view to display initially
	 * @param sizeCallback callback for this view's parent to specify the width of each child
	 */
	private void initViews(View[] children, int scrollToViewIdx, SizeCallback sizeCallback) {
    	//只取出第一个viewGroup,即放在本view中的LinearLayout
		ViewGroup parent = (ViewGroup) getChildAt(0);
     	// A repeated call replaces all children and registers another one-shot layout listener.
     	parent.removeAllViews();
     	//遍历所有子view
     	for (int i=0; i<children.length; i++) {
     		//Hide the children if they're already visible -- we'll be positioning them, which may cause them
     		//to show up in a place where they shouldn't (any previous pages should be indiscernible from this new instance).
     		//只是把它们的view设置为invisible,它会占着layout控件的，只是看不见
     		children[i].setVisibility(View.INVISIBLE);

     		//Always add to the linearlayout to keep a reference to all views.  We will clear this out and
     		//re-add the visible ones later.
     		parent.addView(children[i]);
         }
         onGlobalLayoutListener = new SlideOnGlobalLayoutListener(parent, children, scrollToViewIdx, sizeCallback);
         getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	class SlideOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		ViewGroup parent;
		View[] children;
		int scrollToViewIdx;
		int scrollToViewPos = 0;
		SizeCallback sizeCallback;
		public SlideOnGlobalLayoutListener(ViewGroup parent, View[] children,
				int scrollToViewIdx, SizeCallback sizeCallback) {
			super();
			this.parent = parent;
     		this.children = children;
			this.scrollToViewIdx = scrollToViewIdx;
			this.sizeCallback = sizeCallback;
		}
		public void setSizeCallback(SizeCallback sizeCallback) {
			this.sizeCallback = sizeCallback;
		}
		@Override
		public void onGlobalLayout() {
			@SuppressWarnings("deprecation")
			HorizontalScrollView me = HorizontalSlideView.this;
 			// Removed first so this runs only once. Re-adding the children below triggers another
 			// layout, which would otherwise call this listener again.
 			me.getViewTreeObserver().removeGlobalOnLayoutListener(this);
 			sizeCallback.onGlobalLayout();
         	// remove the views and add them again with the sizes given by sizeCallback
         	parent.removeViewsInLayout(0, children.length);
 			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
 			int w1 = me.getMeasuredWidth();
 			int h = me.getMeasuredHeight();

 			int[] dimens = new int[2];
 			scrollToViewPos = 0;
 			for (int i=0; i<children.length; i++) {
     			sizeCallback.getViewSize(i, w1, h, dimens);
     			children[i].setVisibility(View.VISIBLE);
 				parent.addView(children[i],dimens[0],dimens[1]);
     			// widths of the views before the initial one give the scroll offset
     			if(i < scrollToViewIdx) {
     				scrollToViewPos += dimens[0];
     			}
 			}
 			// The posted call repeats this scroll after the re-added children have been laid out.
 			// HorizontalScrollView clamps scrollTo to its child's current width, and the immediate
 			// call above still sees the sizes from before this pass.
 			me.scrollTo(scrollToViewPos, 0);
	        Handler handler = new Handler();
	        final HorizontalScrollView view = HorizontalSlideView.this;
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	               view.scrollTo(scrollToViewPos, 0);
	            }
	        });
		}
	}

	@Override
	public boolean dispatchTrackballEvent (MotionEvent event){
		// Trackball events are consumed here and reach neither the children nor the scroll view.
		return true;
	}
	/**
	 * Dispatches a touch event from the scroll view to the clickable child views.
	 * A finished slide on ACTION_UP consumes the event without passing it on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// The detector sees every event before the switch, so onScroll and onFling have already
		// set currentSlideDirection when the UP below reads it.
		if(detector != null) detector.onTouchEvent(ev);
		switch (ev.getAction()) {
			// When an UP ends a slide, the method returns false before super.dispatchTouchEvent.
			// Children then never receive that UP, so no click fires for the touch that moved the
			// view.
			case MotionEvent.ACTION_UP:
				Position currentPosition = currentPosition();
				// At the center, the direction of the fling decides which side to open
				if(currentPosition == Position.CENTER && canSlide){
					// RIGHT means the finger moved right, which opens the left view. LEFT opens
					// the right view. With NONE the UP falls through to super.
					if(currentSlideDirection == SlideDirection.RIGHT){
						clickListenerForSlide.slideToLeft(true);
						currentSlideDirection = SlideDirection.NONE ;
						return ret;
					}else if(currentSlideDirection == SlideDirection.LEFT){
						clickListenerForSlide.slideToRight(true);
						currentSlideDirection = SlideDirection.NONE ;
						return ret;
					}
				}else if (currentPosition == Position.LEFT){
					// From the left side, a release that last moved left, or a plain tap (NONE),
					// returns to center. A last move to the right snaps back to the left side. The
					// right side mirrors this below.
					if(currentSlideDirection == SlideDirection.LEFT || currentSlideDirection == SlideDirection.NONE){
						clickListenerForSlide.slideToCenter(true);
					}else{
						clickListenerForSlide.slideToLeft(true);
					}	
					currentSlideDirection = SlideDirection.NONE ;
					return ret;
				}else if (currentPosition == Position.RIGHT){
					if(currentSlideDirection == SlideDirection.RIGHT || currentSlideDirection == SlideDirection.NONE){
						clickListenerForSlide.slideToCenter(true);
					}else{
						clickListenerForSlide.slideToRight(true);
					}					
					currentSlideDirection = SlideDirection.NONE ;
					return ret;
				}else{
					currentSlideDirection = SlideDirection.NONE ;
				}	
				break;
			case MotionEvent.ACTION_DOWN:
				canSlide = true;
				// The listener receives the DOWN event, not a fling, and is asked only at center.
				// Returning false blocks opening a side on this gesture's UP.
				if(onFlingListener != null && this.currentPosition == Position.CENTER){
					boolean f = onFlingListener.onFling(ev);
					if(!f){
						canSlide = false;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture must not open a side on a later UP without a new DOWN.
					canSlide = false;
					break;
		}
		ret = super.dispatchTouchEvent(ev);
		return ret;
	}


	/**
 	 * Touches are handled in dispatchTouchEvent.
 	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false turns off the scroll view's own dragging. All movement comes from
		// scrollTo and smoothScrollTo calls driven by the detector in dispatchTouchEvent.
		return false;
	}
	
  	public static class SlideGestureListener implements GestureDetector.OnGestureListener {
  		private  static final int SWIPE_MIN_DISTANCE = 60;
  		private HorizontalSlideView slideView;
		public SlideGestureListener(HorizontalSlideView slideView) {
			super();
			this.slideView = slideView;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean ret = false;
			int x;
			if(slideView.getCurrentPosition() == Position.LEFT){
				int ltWidth = slideView.leftTransparent.getMeasuredWidth();
				int touchXOnContent = (int)e1.getX();
				// The drag follows the finger but never passes ltWidth, the center offset.
				// Example: ltWidth 900, down at x 100 (raised to 900), finger now at 700 gives
				// scroll 200. Negative results are clamped to 0 by the scroll view.
				touchXOnContent = Math.max(ltWidth, touchXOnContent);
				float touchX = touchXOnContent - e2.getX();
				x = (int)Math.min(touchX, ltWidth);
				slideView.smoothScrollTo(x, 0);
				 // Use 5 as threshold to determine direction
			    slideView.currentSlideDirection = distanceX < -5 ? SlideDirection.RIGHT : SlideDirection.LEFT;
				ret = true;
			}else if(slideView.getCurrentPosition() == Position.RIGHT){
				// This equals the scroll offset of the open right side. Example: width 1080 with
				// both remain widths 180 px gives 900 + 1080 - 180 = 1800.
				int rtwidth = slideView.leftTransparent.getMeasuredWidth() 
						+ slideView.contentView.getMeasuredWidth()
						- slideView.sizeCallbackForSlideToLeftView.getRightReminWidth();
				int touchXOnContent = rtwidth + (int)e1.getX();
				int touchX = touchXOnContent - (int)e2.getX();
				// Dragging back never scrolls left of the center offset.
				x = Math.max(slideView.leftTransparent.getMeasuredWidth(),touchX);
				slideView.smoothScrollTo(x, 0);
				 // Use 5 as threshold to determine direction
			    slideView.currentSlideDirection = distanceX > 5 ? SlideDirection.LEFT : SlideDirection.RIGHT;
				ret = true;
			}
			return ret;
		}
		@Override
		public void onLongPress(MotionEvent e) {		
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
	        int dX = (int) (e1.getX() - e2.getX());
	        int dY = (int) (e1.getY() - e2.getY());
	         
	        if (dX < 0) dX = -dX;
	        if (dY < 0) dY = -dY;
	             
	        // The angle is measured from the vertical. Values above 1.1 rad need |dX| at least
	        // about twice |dY|, so only mostly horizontal flings count. With two zero distances
	        // atan2 gives 0.
	        double radian = Math.atan2(dX, dY);
	        if(slideView.getCurrentPosition() == Position.CENTER && slideView.enableFling
	        		&& Double.compare(radian,1.1) == 1){
				// Raw pixels, not dp. A left fling counts only if a right view exists.
				if( e2.getX()-e1.getX() > SWIPE_MIN_DISTANCE){						
					slideView.currentSlideDirection = SlideDirection.RIGHT;			
					return true;
				}else if(e1.getX()-e2.getX() > SWIPE_MIN_DISTANCE && slideView.getRightView() != null){						
					slideView.currentSlideDirection = SlideDirection.LEFT;					
					return true;
				}
	        }
			return false;
		}
  	}

	/**
	 * Intercepts move events while a side view is shown.
	 */
	@Override
	public boolean onInterceptTouchEvent (MotionEvent ev) {
		boolean intercept = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// While a side is open, moves are taken from the children, which then receive
			// ACTION_CANCEL.
			if(currentPosition != Position.CENTER){
				intercept = true;
			}
			break;
		}
		return intercept;
	}

	public interface OnFlingListener {
		boolean onFling(MotionEvent e);
	}

	/**
	 * Gives the size of each child view.
	 */
	public interface SizeCallback {
		void getViewSize(int idx, int targetWidth, int targetHeight, int[] dimens);
		void onGlobalLayout();
	};
	
	static class SizeCallbackForSlideToLeftView  implements SizeCallback {
		private int leftRemainWidth;
		public void setLeftRemainWidth(int leftRemainWidth) {
			this.leftRemainWidth = leftRemainWidth;
		}
		public int getLeftRemainWidth() {
			return leftRemainWidth;
		}
		public  int getRightReminWidth() {
			return rightReminWidth;
		}
		private int rightReminWidth;
		public SizeCallbackForSlideToLeftView(int leftRemainWidth, int rightReminWidth) {
			super();
			this.leftRemainWidth = leftRemainWidth;
			this.rightReminWidth = rightReminWidth;
		}
		@Override
		public void onGlobalLayout() {

		}
		/**
		 * The transparent views are narrower than this view by the remaining widths.
		 */
		@Override
		public void getViewSize(int idx, int targetWidth, int targetHeight, int[] dimens) {
			// Only the transparent views shrink. Example: width 1080, leftRemainWidth 180 gives
			// widths 900, 1080, 900.
			dimens[0] = targetWidth;
			dimens[1] = targetHeight;
			if (idx == 0) {
				dimens[0] = targetWidth - leftRemainWidth;
			}
			else if(idx == 2){
				dimens[0] = targetWidth - rightReminWidth;
			}		
		}	
	};
}
