/*
 * Preview screen container that toggles its overlay controls whenever the window grid calls
 * toggleMenu through HideOrShowListener. In tablet mode it also re-centers the page indicator and
 * the speed text vertically between the top bar and the bottom bar after each layout pass. Child
 * views are found in onFinishInflate, which also registers this layout with the grid.
 */
package com.taltalia.eye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.listener.HideOrShowListener;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.widget.playwindow.PagedDragDropGrid;

public class PreviewLayout extends RelativeLayout implements HideOrShowListener {
 
	private CircleFlowIndicator indicator;
	private TextView speedText;
	private ViewGroup verticalMenu;
	private View menuContainer;
	/**
	 * Starts true even though verticalMenu is forced GONE on inflation. The first toggle hides the
	 * other three controls, and the second shows all four, including verticalMenu.
	 */
	private boolean menuVisible = true;
	private PagedDragDropGrid windowGrid; 
	
	// 内容区域的上下边界
	private int contentTop;
	private int contentBottom;
	
	public PreviewLayout(Context context) {
		super(context);
	}

	public PreviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreviewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void toggleMenu(){
		menuVisible = !menuVisible;

		int menuVisibility = menuVisible ? View.VISIBLE : View.GONE;

		indicator.setVisibility(menuVisibility);
		speedText.setVisibility(menuVisibility);
		verticalMenu.setVisibility(menuVisibility);
		menuContainer.setVisibility(menuVisibility);
	}
	
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	indicator = (CircleFlowIndicator)findViewById(R.id.indicator);
    	speedText = (TextView) findViewById(R.id.tv_speed);
    	verticalMenu = (ViewGroup)findViewById(R.id.menu_vertical);
    	verticalMenu.setVisibility(View.GONE);
    	menuContainer = findViewById(R.id.menu_layout_container);
    	windowGrid = (PagedDragDropGrid)findViewById(R.id.gv_windows);
    	
    	
    	windowGrid.setHideOrShowListener(this);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
        // Runs after super.onLayout so these manual layout calls replace the positions
        // RelativeLayout just assigned. The lookups by child index 1 and 4 depend on the child
        // order in XML.
        if (DeviceUtils.isTabletMode(getContext())) {
        	// 顶部栏第一个子控件的底边
        	ViewGroup tmpViewGroup = (ViewGroup)getChildAt(1);
        	contentTop = tmpViewGroup.getChildAt(0).getBottom();
        	// 底栏的顶边
        	contentBottom = getChildAt(4).getTop();
        	// 将指示器在两者之间垂直居中
        	int indicatorLeft = indicator.getLeft();
        	int indicatorRight = indicator.getRight();
        	// Example: contentTop 100, contentBottom 700 and indicator height 40 give (700 - 100 -
        	// 40) / 2 + 100 = 380, plus the device top offset.
        	int indicatorTop = (contentBottom - contentTop - indicator.getMeasuredHeight()) / 2 + contentTop + DeviceUtils.getTopOffset(getContext());
        	int indicatorBottom = indicator.getMeasuredHeight() + indicatorTop;
        	indicator.layout(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom);
        	// 调整预览速度显示的位置
        	int speedTop = (contentBottom - contentTop - speedText.getMeasuredHeight()) / 2 + contentTop + DeviceUtils.getTopOffset(getContext());
        	int speedBottom = speedText.getMeasuredHeight() + speedTop;
        	// Left and right are kept, so only the vertical position changes; the centering uses
        	// speedText's own measured height.
        	speedText.layout(speedText.getLeft(), speedTop, speedText.getRight(), speedBottom);
        }
    }
}
