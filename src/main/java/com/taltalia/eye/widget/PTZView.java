/*
 * Shows animated direction arrows for pan and tilt movement: eight arrow images are built in code,
 * pinned to the four edges and four corners of this RelativeLayout, and all start hidden.
 * showDirection and hideDirection pair a visibility change with starting or stopping the arrow's
 * AnimationDrawable background, which getDirectionDrawable looks up per Direction. hideAll and the
 * eight move methods are built on those two. Each move method shows one arrow and hides the other
 * seven, so after any move call exactly one arrow is visible. Pan and tilt speeds are copied from
 * AppConfig when the view is constructed.
 */
package com.taltalia.eye.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbenix.eye.R;
import com.taltalia.eye.config.AppConfig;

public class PTZView extends RelativeLayout {

    /**
     * One ImageView per Direction; all eight are assigned only in initViews and never reassigned,
     * so the switches below always reach the same child views.
     */
    private ImageView downArrow;
    private ImageView rightArrow;
    private ImageView upArrow;
    private ImageView leftArrow;

    private ImageView rightUpArrow;
    private ImageView rightDownArrow;
    private ImageView leftUpArrow;
    private ImageView leftDownArrow;

    /**
     * Copied from AppConfig once in initViews, so later changes to AppConfig do not reach a view
     * that already exists.
     */
    private int panSpeed;
    private int tiltSpeed;

    /**
     * Each constant maps to one arrow in showDirection, hideDirection and getDirectionDrawable;
     * these switches have no default, so a new constant without matching cases would get no
     * visibility change and a null drawable.
     */
    public enum Direction {
        Left, Top, Right, Bottom, Left_top, Left_Bottom, Right_Top, Right_Bottom
    }

    /**
     * Both constructors call initViews, so the eight arrows exist and are hidden as soon as the
     * view is constructed, whether it is created in code or inflated from XML.
     */
    public PTZView(Context context) {
        super(context);
        initViews();
    }

    public PTZView(Context context, AttributeSet ats) {
        super(context, ats);
        initViews();
    }

    /**
     * For each arrow this creates the ImageView, assigns its drawable resource, positions it with
     * RelativeLayout rules, hides it, and adds it as a child.
     */
    private void initViews() {
        panSpeed = AppConfig.ptzPanSpeed;
        tiltSpeed = AppConfig.ptzTiltSpeed;

        leftArrow = new ImageView(getContext());
        upArrow = new ImageView(getContext());
        rightArrow = new ImageView(getContext());
        downArrow = new ImageView(getContext());

        leftUpArrow = new ImageView(getContext());
        rightUpArrow = new ImageView(getContext());
        leftDownArrow = new ImageView(getContext());
        rightDownArrow = new ImageView(getContext());
        
        // Each resource must produce an AnimationDrawable, because getDirectionDrawable casts the
        // background to that type and would throw ClassCastException otherwise.
        leftArrow.setBackgroundResource(R.drawable.ptz_left);
        upArrow.setBackgroundResource(R.drawable.ptz_up);
        rightArrow.setBackgroundResource(R.drawable.ptz_right);
        downArrow.setBackgroundResource(R.drawable.ptz_down);

        leftUpArrow.setBackgroundResource(R.drawable.ptz_left_up);
        leftDownArrow.setBackgroundResource(R.drawable.ptz_left_down);
        rightUpArrow.setBackgroundResource(R.drawable.ptz_right_up);
        rightDownArrow.setBackgroundResource(R.drawable.ptz_rightdown);

        LayoutParams leftParams, upParams, rightParams, downParams;
        LayoutParams leftUPParams, rightUPParams, leftDownParams, rightDownParams;

        leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // LayoutParams.MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so passing it as
        // the anchor only switches the rule on, exactly like the one-argument form used for
        // rightParams.
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
        upParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        upParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        upParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
        rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        downParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        downParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        downParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);

        // A RelativeLayout child with no vertical rule sits at the top. leftUPParams and
        // rightUPParams set only horizontal alignment, so they land in the top-left and top-right
        // corners, while the two down variants add ALIGN_PARENT_BOTTOM.
        leftUPParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftUPParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftUPParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.MATCH_PARENT);
        rightUPParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightUPParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightUPParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);
        leftDownParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftDownParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        leftDownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.MATCH_PARENT);
        rightDownParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightDownParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rightDownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);

        
        // All arrows start GONE, so nothing is drawn until a show or move call, and hidden arrows
        // take no layout space.
        leftArrow.setVisibility(View.GONE);
        upArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
        downArrow.setVisibility(View.GONE);
       
        leftUpArrow.setVisibility(View.GONE);
        rightUpArrow.setVisibility(View.GONE);
        leftDownArrow.setVisibility(View.GONE);
        rightDownArrow.setVisibility(View.GONE);
        
        addView(leftArrow, leftParams);
        addView(upArrow, upParams);
        addView(rightArrow, rightParams);
        addView(downArrow, downParams);

        addView(leftUpArrow, leftUPParams);
        addView(rightUpArrow, rightUPParams);
        addView(leftDownArrow, leftDownParams);
        addView(rightDownArrow, rightDownParams);
    }

    /**
     * Stops and hides all eight arrows, which returns the view to its state right after
     * construction.
     */
    public void hideAll(){
    	hideDirection(Direction.Left);
    	hideDirection(Direction.Top);
    	hideDirection(Direction.Right);
    	hideDirection(Direction.Bottom);
    	hideDirection(Direction.Left_top);
    	hideDirection(Direction.Left_Bottom);
    	hideDirection(Direction.Right_Top);
    	hideDirection(Direction.Right_Bottom);
    }
    
    /**
     * Starts the animation before making the arrow visible. The isRunning check leaves an
     * animation that is already running untouched, so repeated calls for the same direction do not
     * restart it. A null direction throws NullPointerException from the switch in
     * getDirectionDrawable.
     */
    public void showDirection(Direction direction){
    	AnimationDrawable drawable = getDirectionDrawable(direction);
        if (drawable != null && !drawable.isRunning()) {
            drawable.start();
        }
        switch (direction) {
            case Left:
                leftArrow.setVisibility(View.VISIBLE);
                break;
            case Top:
            	upArrow.setVisibility(View.VISIBLE);
                break;
            case Right:
            	rightArrow.setVisibility(View.VISIBLE);
                break;
            case Bottom:
            	downArrow.setVisibility(View.VISIBLE);
                break;
            case Left_top:
            	leftUpArrow.setVisibility(View.VISIBLE);
                break;
            case Left_Bottom:
            	leftDownArrow.setVisibility(View.VISIBLE);
                break;
            case Right_Top:
            	rightUpArrow.setVisibility(View.VISIBLE);
                break;
            case Right_Bottom:
                rightDownArrow.setVisibility(View.VISIBLE);
                break;

        }
    }
    
    /**
     * Mirrors showDirection: it stops the animation only if it is running, then sets the arrow
     * GONE. Calling it for an arrow that is already hidden changes nothing.
     */
    public void hideDirection(Direction direction){
    	AnimationDrawable drawable = getDirectionDrawable(direction);
        if (drawable != null && drawable.isRunning()) {
            drawable.stop();
        }
        switch (direction) {
        	case Left:
            	leftArrow.setVisibility(View.GONE);
				break;
				case Top:
				upArrow.setVisibility(View.GONE);
				break;
				case Right:
				rightArrow.setVisibility(View.GONE);
				break;
				case Bottom:
				downArrow.setVisibility(View.GONE);
				break;
            case Left_top:
            	leftUpArrow.setVisibility(View.GONE);
                break;
            case Left_Bottom:
            	leftDownArrow.setVisibility(View.GONE);
                break;
            case Right_Top:
            	rightUpArrow.setVisibility(View.GONE);
                break;
            case Right_Bottom:
            	rightDownArrow.setVisibility(View.GONE);
                break;
        }
    }
    
    /**
     * Casts the matching arrow's background to AnimationDrawable. Callers still check for null
     * because getBackground can return null. Because this method is public, outside code can also
     * start or stop an arrow's animation directly.
     */
    public AnimationDrawable getDirectionDrawable(Direction direction){
    	AnimationDrawable drawable = null;
    	switch (direction){
    	case Left:
    		drawable = (AnimationDrawable) leftArrow.getBackground();
    		break;
    	case Top:
    		drawable = (AnimationDrawable) upArrow.getBackground();
    		break;
    	case Right:
    		drawable = (AnimationDrawable) rightArrow.getBackground();
    		break;
    	case Bottom:
    		drawable = (AnimationDrawable) downArrow.getBackground();
    		break;
        case Left_top:
        	drawable = (AnimationDrawable) leftUpArrow.getBackground();
            break;
        case Left_Bottom:
        	drawable = (AnimationDrawable) leftDownArrow.getBackground();
            break;
        case Right_Top:
        	drawable = (AnimationDrawable) rightUpArrow.getBackground();
            break;
        case Right_Bottom:
        	drawable = (AnimationDrawable) rightDownArrow.getBackground();
            break;
    	}
    	return drawable;
    }

    /**
     * Shows Right and hides the other seven directions. The arrow from whichever move was called
     * last is the only one left visible. Hide order does not matter because no hide touches the
     * direction being shown.
     */
    public void moveRight(){
    	showDirection(Direction.Right);
    	hideDirection(Direction.Top);
    	hideDirection(Direction.Left);
    	hideDirection(Direction.Bottom);
    	hideDirection(Direction.Right_Top);
    	hideDirection(Direction.Right_Bottom);
    	hideDirection(Direction.Left_top);
    	hideDirection(Direction.Left_Bottom);
    }
    
    /**
     * Same pattern for Left: the seven hides cover every other constant, only listed in a
     * different order.
     */
    public void moveLeft(){
    	showDirection(Direction.Left);
    	hideDirection(Direction.Top);
    	hideDirection(Direction.Right_Bottom);
    	hideDirection(Direction.Bottom);
    	hideDirection(Direction.Right);
    	hideDirection(Direction.Right_Top);
    	hideDirection(Direction.Left_top);
    	hideDirection(Direction.Left_Bottom);
    }
    
    public void moveUp(){
    	showDirection(Direction.Top);
    	hideDirection(Direction.Left_Bottom);
    	hideDirection(Direction.Right_Bottom);
    	hideDirection(Direction.Bottom);
    	hideDirection(Direction.Right);
    	hideDirection(Direction.Right_Top);
    	hideDirection(Direction.Left);
    	hideDirection(Direction.Left_top);
    }
    
    public void moveDown(){
    	showDirection(Direction.Bottom);
    	hideDirection(Direction.Top);
    	hideDirection(Direction.Right_Bottom);
    	hideDirection(Direction.Left_Bottom);
    	hideDirection(Direction.Right);
    	hideDirection(Direction.Right_Top);
    	hideDirection(Direction.Left);
    	hideDirection(Direction.Left_top);
    }
    
    /**
     * Shows Right_Top; Right and Top are hidden too, so a diagonal move never leaves its two
     * neighbouring edge arrows showing.
     */
    public void moveRightUp(){
    	showDirection(Direction.Right_Top);
    	hideDirection(Direction.Top);
    	hideDirection(Direction.Left);
    	hideDirection(Direction.Bottom);
    	hideDirection(Direction.Right);
    	hideDirection(Direction.Right_Bottom);
    	hideDirection(Direction.Left_top);
    	hideDirection(Direction.Left_Bottom);
    }
    
    public void moveLeftUp(){
    	showDirection(Direction.Left_top);
    	hideDirection(Direction.Top);
    	hideDirection(Direction.Right_Bottom);
    	hideDirection(Direction.Bottom);
    	hideDirection(Direction.Right);
    	hideDirection(Direction.Right_Top);
    	hideDirection(Direction.Left);
    	hideDirection(Direction.Left_Bottom);
    }
    
    public void moveRightDown(){
    	showDirection(Direction.Right_Bottom);
    	hideDirection(Direction.Top);
    	hideDirection(Direction.Left);
    	hideDirection(Direction.Bottom);
    	hideDirection(Direction.Right);
    	hideDirection(Direction.Right_Top);
    	hideDirection(Direction.Left_top);
    	hideDirection(Direction.Left_Bottom);
    }

    /**
     * Shows Left_Bottom; the hides include Left_top, so an arrow left by an earlier moveLeftUp is
     * cleared.
     */
    public void moveLeftDown(){
    	showDirection(Direction.Left_Bottom);
    	hideDirection(Direction.Top);
    	hideDirection(Direction.Right_Bottom);
    	hideDirection(Direction.Bottom);
    	hideDirection(Direction.Right);
    	hideDirection(Direction.Right_Top);
    	hideDirection(Direction.Left);
    	hideDirection(Direction.Left_top);
    }
}
