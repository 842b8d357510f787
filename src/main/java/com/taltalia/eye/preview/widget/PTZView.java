/*
 * Shows animated direction arrows around the edges of a RelativeLayout, one for each of eight pan
 * directions. initViews builds eight ImageViews with drawable-resource backgrounds, pins each to
 * an edge or corner, hides them all and adds them as children. startArrow and stopArrow show or
 * hide one arrow and start or stop its background animation. Each named start method, such as
 * startLeft, starts one direction and stops the other seven, leaving only that arrow visible;
 * stopAll hides them all. getArrowDrawable casts each background to AnimationDrawable, so every
 * arrow resource must be an animation.
 */
package com.taltalia.eye.preview.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbenix.eye.R;

public class PTZView extends RelativeLayout {
    /**
     * Each value maps to one ImageView through the switches in getArrowDrawable, startArrow and
     * stopArrow. A value without a case there gets a null drawable and no visibility change.
     */
    public enum Direction {
        Left, Top, Right, Bottom,
        Left_Top, Left_Bottom,
        Right_Top, Right_Bottom
    }

    /**
     * Each arrow is created and placed once in initViews, and afterwards is only shown or hidden.
     */
    private ImageView leftArrow;
    private ImageView upArrow;
    private ImageView rightArrow;
    private ImageView downArrow;

    private ImageView leftUpArrow;
    private ImageView leftDownArrow;

    private ImageView rightUpArrow;
    private ImageView rightDownArrow;

    public PTZView(Context context) {
        super(context);
        initViews();
    }

    public PTZView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors call this, so all eight arrows exist before any start or stop method can
     * run.
     */
    private void initViews(){
        leftArrow = new ImageView(getContext());
        upArrow = new ImageView(getContext());
        rightArrow = new ImageView(getContext());
        downArrow = new ImageView(getContext());

        leftUpArrow = new ImageView(getContext());
        rightUpArrow = new ImageView(getContext());
        leftDownArrow = new ImageView(getContext());
        rightDownArrow = new ImageView(getContext());
        leftArrow.setBackgroundResource(R.drawable.ptz_left);
        upArrow.setBackgroundResource(R.drawable.ptz_up);
        rightArrow.setBackgroundResource(R.drawable.ptz_right);
        downArrow.setBackgroundResource(R.drawable.ptz_down);

        leftUpArrow.setBackgroundResource(R.drawable.ptz_left_up);
        leftDownArrow.setBackgroundResource(R.drawable.ptz_left_down);
        rightUpArrow.setBackgroundResource(R.drawable.ptz_right_up);
        rightDownArrow.setBackgroundResource(R.drawable.ptz_rightdown);

        // Side arrows sit against their own edge and are centred along it: left and right
        // vertically, up and down horizontally. addRule with one argument sets the same TRUE value
        // as the two-argument form.
        LayoutParams leftLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLP.addRule(ALIGN_PARENT_LEFT);
        leftLP.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);


        LayoutParams upLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        upLP.addRule(ALIGN_PARENT_TOP);
        upLP.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);


        LayoutParams rightLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLP.addRule(ALIGN_PARENT_RIGHT);
        rightLP.addRule(CENTER_VERTICAL);


        LayoutParams downLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        downLP.addRule(ALIGN_PARENT_BOTTOM);
        downLP.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);


        // Corner arrows get only left, right or bottom rules. A RelativeLayout child with no
        // vertical rule sits at the top, so the two upper corners end at top-left and top-right.
        LayoutParams leftUpLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        leftUpLP.addRule(ALIGN_PARENT_LEFT);
        leftUpLP.addRule(ALIGN_PARENT_LEFT, TRUE);

        LayoutParams rightUpLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightUpLP.addRule(ALIGN_PARENT_RIGHT);
        rightUpLP.addRule(ALIGN_PARENT_RIGHT, TRUE);

        LayoutParams leftDownLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        leftDownLP.addRule(ALIGN_PARENT_BOTTOM);
        leftDownLP.addRule(ALIGN_PARENT_LEFT, TRUE);

        LayoutParams rightDownLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightDownLP.addRule(ALIGN_PARENT_BOTTOM);
        rightDownLP.addRule(ALIGN_PARENT_RIGHT, TRUE);

        // All arrows start hidden; nothing shows until startArrow or one of the named start
        // methods runs.
        leftArrow.setVisibility(View.GONE);
        upArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
        downArrow.setVisibility(View.GONE);
        leftUpArrow.setVisibility(View.GONE);
        rightUpArrow.setVisibility(View.GONE);
        leftDownArrow.setVisibility(View.GONE);
        rightDownArrow.setVisibility(View.GONE);

        // Children draw in the order they are added, so where arrows overlap the later ones draw
        // on top.
        addView(leftArrow, leftLP);
        addView(upArrow, upLP);
        addView(rightArrow, rightLP);
        addView(downArrow, downLP);
        addView(leftUpArrow, leftUpLP);
        addView(rightUpArrow, rightUpLP);
        addView(leftDownArrow, leftDownLP);
        addView(rightDownArrow, rightDownLP);
    }


    /**
     * Returns the animation behind the arrow for dic. A missing background casts to null, which
     * callers check for. A background of another type throws ClassCastException, and a null dic
     * throws NullPointerException at the switch.
     */
    public AnimationDrawable getArrowDrawable(Direction dic){
        AnimationDrawable drawable = null;
        switch (dic){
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

            case Left_Top:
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
     * Starts the left arrow and stops the other seven. Each of the following start methods does
     * the same for its own direction, listing all seven others, so only the chosen arrow stays
     * visible and animating.
     */
    public void startLeft(){
        startArrow(Direction.Left);
        stopArrow(Direction.Top);
        stopArrow(Direction.Right_Bottom);
        stopArrow(Direction.Bottom);
        stopArrow(Direction.Right);
        stopArrow(Direction.Right_Top);
        stopArrow(Direction.Left_Top);
        stopArrow(Direction.Left_Bottom);
    }

    public void startUp(){
        startArrow(Direction.Top);
        stopArrow(Direction.Left_Bottom);
        stopArrow(Direction.Right_Bottom);
        stopArrow(Direction.Bottom);
        stopArrow(Direction.Right);
        stopArrow(Direction.Right_Top);
        stopArrow(Direction.Left);
        stopArrow(Direction.Left_Top);
    }
    public void startRight(){
        startArrow(Direction.Right);
        stopArrow(Direction.Top);
        stopArrow(Direction.Left);
        stopArrow(Direction.Bottom);
        stopArrow(Direction.Right_Top);
        stopArrow(Direction.Right_Bottom);
        stopArrow(Direction.Left_Top);
        stopArrow(Direction.Left_Bottom);
    }
    public void startDown(){
        startArrow(Direction.Bottom);
        stopArrow(Direction.Top);
        stopArrow(Direction.Right_Bottom);
        stopArrow(Direction.Left_Bottom);
        stopArrow(Direction.Right);
        stopArrow(Direction.Right_Top);
        stopArrow(Direction.Left);
        stopArrow(Direction.Left_Top);
    }
    public void startRightUp(){
        startArrow(Direction.Right_Top);
        stopArrow(Direction.Top);
        stopArrow(Direction.Left);
        stopArrow(Direction.Bottom);
        stopArrow(Direction.Right);
        stopArrow(Direction.Right_Bottom);
        stopArrow(Direction.Left_Top);
        stopArrow(Direction.Left_Bottom);
    }

    public void startRightDown(){
        startArrow(Direction.Right_Bottom);
        stopArrow(Direction.Top);
        stopArrow(Direction.Left);
        stopArrow(Direction.Bottom);
        stopArrow(Direction.Right);
        stopArrow(Direction.Right_Top);
        stopArrow(Direction.Left_Top);
        stopArrow(Direction.Left_Bottom);
    }

    public void startLeftUp(){
        startArrow(Direction.Left_Top);
        stopArrow(Direction.Top);
        stopArrow(Direction.Right_Bottom);
        stopArrow(Direction.Bottom);
        stopArrow(Direction.Right);
        stopArrow(Direction.Right_Top);
        stopArrow(Direction.Left);
        stopArrow(Direction.Left_Bottom);
    }

    public void startLeftDown(){
        startArrow(Direction.Left_Bottom);
        stopArrow(Direction.Top);
        stopArrow(Direction.Right_Bottom);
        stopArrow(Direction.Bottom);
        stopArrow(Direction.Right);
        stopArrow(Direction.Right_Top);
        stopArrow(Direction.Left);
        stopArrow(Direction.Left_Top);
    }


    /**
     * A null background is tolerated: the arrow is still made visible, only without animation. The
     * animation is started only while it is not already running.
     */
    public void startArrow(Direction dic){
        AnimationDrawable drawable = getArrowDrawable(dic);
        if(drawable != null && !drawable.isRunning()){
            drawable.start();
        }
        switch (dic){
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

            case Left_Top:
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
     * Stops the animation if it runs and sets the arrow to GONE so it takes no layout space; for
     * an arrow already stopped and hidden, nothing changes.
     */
    public void stopArrow(Direction dic){
        AnimationDrawable drawable = getArrowDrawable(dic);
        if(drawable != null && drawable.isRunning()){
            drawable.stop();
        }
        switch (dic){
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

            case Left_Top:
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
     * Stops and hides all eight directions, returning the view to the state initViews left it in.
     */
    public void stopAll(){
        stopArrow(Direction.Left);
        stopArrow(Direction.Top);
        stopArrow(Direction.Right);
        stopArrow(Direction.Bottom);

        stopArrow(Direction.Left_Top);
        stopArrow(Direction.Left_Bottom);
        stopArrow(Direction.Right_Top);
        stopArrow(Direction.Right_Bottom);
    }

}
