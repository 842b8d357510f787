/*
 * A single-line text field that shows a clear icon as its right compound drawable whenever it
 * holds text, and empties itself when that icon is tapped. The view registers itself as its own
 * TextWatcher, so each text change toggles the icon. onTouchEvent swaps in the pressed image on
 * down and the normal image on up, using isClearIconTouched for hit tests. Every touch event is
 * still passed on to EditText afterwards, so cursor and selection handling continue.
 */
package com.taltalia.eye.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;

public class ClearEditText extends EditText implements TextWatcher {

    /**
     * 删除按钮的引用
     */
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing the platform edit text style keeps the standard EditText look when the view is
        // inflated from a layout.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        // The icon must be loaded before setClearIconVisible can show it; it starts hidden because
        // the field starts empty.
        setClearIcon(R.drawable.deviceadd_btn_clear_n);
        setClearIconVisible(false);
        addTextChangedListener(this);
        setSingleLine();
    }

    public void setClearIcon(int resId) {
        clearIcon = getResources().getDrawable(resId);
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws a drawable within
        // its existing bounds, so they are set to the icon's intrinsic size here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int eventAction = event.getAction();

        switch (eventAction) {
            case MotionEvent.ACTION_UP:
                if (isClearIconTouched(event)) {
                    // Clearing the text fires onTextChanged, which hides the icon; the normal
                    // image is then reloaded for the next time text appears.
                    this.setText("");
                    setClearIcon(R.drawable.deviceadd_btn_clear_n);
                    Logger.debug("delete text");
                }
                break;

            case MotionEvent.ACTION_DOWN:
                if (isClearIconTouched(event)) {
                    setClearIcon(R.drawable.deviceadd_btn_clear_pre);
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * whether the event is within the clear button
     *
     * @param event the touch event
     * @return Boolean
     */
    public boolean isClearIconTouched(MotionEvent event) {
        boolean isClear = false;
        // only check when a right drawable is shown
        if (getCompoundDrawables()[2] != null) {
            Logger.debug("have right");

            int x = (int) event.getX();
            int y = (int) event.getY();
            // The icon height defines a vertical hit band centered in the field: in a
            // 100-pixel-tall field with a 40-pixel icon, the band runs from y 30 to 70, both ends
            // excluded.
            int dw = getCompoundDrawables()[2].getBounds().height();
            int top = (getHeight() - dw) / 2;
            int bottom = top + dw;
            // The horizontal band starts where the total right padding begins, which includes the
            // drawable and its drawable padding, and ends at the plain right padding, so only the
            // icon column counts.
            boolean touchable = x > getWidth() - getTotalPaddingRight()
                    && x < getWidth() - getPaddingRight();
            if (touchable) {
                touchable = y > top && y < bottom;
            }

            return touchable;

        }
        return isClear;
    }

    /**
     * Set this control whether show the clear button
     *
     * @param visible
     */
    protected void setClearIconVisible(boolean visible) {
        // Null removes the right drawable, while the other three compound drawables are read back
        // and kept.
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        setClearIconVisible(text.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
