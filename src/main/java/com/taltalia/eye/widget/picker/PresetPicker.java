/*
 * Shows a number from 1 to 255 as three digit wheels for hundreds, tens and units, each limited to
 * 0..9. Each wheel listener rebuilds the three-digit string with its new digit and hands it to
 * applyNumber, which clamps the value, writes each digit back to its wheel and then notifies the
 * scroll listener; setNumber takes the same path. getNumber and the digit getters read the wheels
 * directly, so the wheels are the only store of the value.
 */
package com.taltalia.eye.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dorbenix.eye.R;

public class PresetPicker extends FrameLayout implements View.OnClickListener {

	private Context context;
	/**
	 * Labels for wheel values 0..9, filled before the wheels are configured.
	 */
	private String[] displayValues;
	private PresetNumberPicker startPicker;
	private PresetNumberPicker middlePicker;
	private PresetNumberPicker endPicker;

	/**
	 * Notified at the end of every applyNumber; still null during construction, so the
	 * constructor's own applyNumber notifies nobody.
	 */
	private PresetNumberPicker.OnNumberChangedListener scrollListener;

	public void setOnScrollListener(PresetNumberPicker.OnNumberChangedListener listener) {
		this.scrollListener = listener;
	}

	public PresetPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDisplayValues();

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.preset_picker, this, true);
		startPicker = (PresetNumberPicker) findViewById(R.id.start_num);
		middlePicker = (PresetNumberPicker) findViewById(R.id.middle_num);
		endPicker = (PresetNumberPicker) findViewById(R.id.end_num);

		// The wheels start at 0, 0, 1, which is 001, the lowest value applyNumber allows.
		endPicker.setMinValue(0);
		endPicker.setMaxValue(9);
		endPicker.setDisplayedValues(displayValues);
		endPicker.setValue(1);

		middlePicker.setMinValue(0);
		middlePicker.setMaxValue(9);
		middlePicker.setDisplayedValues(displayValues);
		middlePicker.setValue(0);

		startPicker.setMinValue(0);
		startPicker.setMaxValue(9);
		startPicker.setDisplayedValues(displayValues);
		startPicker.setValue(0);

		middlePicker
				.setOnValueChangedListener(new PresetNumberPicker.ValueChangedListener() {

					@Override
					public void onValueChanged(PresetNumberPicker picker, int oldVal, int newVal) {
						// A tens digit that would push the total over 255 is replaced by 5: with 2
						// on start and 3 on end, turning the middle to 6 gives 263, so 253 is
						// applied.
						if(startPicker.getValue()*100+newVal*10+endPicker.getValue() > 255){
							newVal = 5;
						}
						applyNumber(startPicker.getValue() + "" + newVal + ""
								+ endPicker.getValue());
					}
				});

		endPicker
				.setOnValueChangedListener(new PresetNumberPicker.ValueChangedListener() {

					@Override
					public void onValueChanged(PresetNumberPicker picker, int oldVal, int newVal) {
						// The same check for the units wheel: start 2, middle 5 and end 9 give
						// 259, so 255 is applied.
						if(startPicker.getValue()*100+newVal+middlePicker.getValue()*10> 255){
							newVal = 5;
						}
						applyNumber(startPicker.getValue() + "" + middlePicker.getValue() + ""
								+ newVal);

					}
				});
		startPicker.setOnValueChangedListener(new PresetNumberPicker.ValueChangedListener() {

			@Override
			public void onValueChanged(PresetNumberPicker picker, int oldVal, int newVal) {

				// The hundreds digit falls back to 2, which alone can still exceed 255: middle 9,
				// end 0 and start 3 give 390, which becomes 290, and applyNumber then clamps that
				// to 255.
				if(middlePicker.getValue()*10+newVal*100+endPicker.getValue() > 255){
					newVal =2;
				}
				applyNumber(newVal + "" + middlePicker.getValue() + ""
						+ endPicker.getValue());

			}
		});
		applyNumber(startPicker.getValue() + "" + middlePicker.getValue() + ""
				+ endPicker.getValue());

	}

	private void initDisplayValues() {
		displayValues = new String[10];
		displayValues[0] = "0";
		displayValues[1] = "1";
		displayValues[2] = "2";
		displayValues[3] = "3";
		displayValues[4] = "4";
		displayValues[5] = "5";
		displayValues[6] = "6";
		displayValues[7] = "7";
		displayValues[8] = "8";
		displayValues[9] = "9";
	}

	// Shows the three-digit number on the pickers, keeping it within 1..255
	private void applyNumber(String number) {
		// The per-digit split below reads characters 0, 1 and 2, so callers pass exactly three
		// digits; any string parsing to zero, such as 000, becomes 001.
		if(Integer.valueOf(number)> 255){
			startPicker.setValue(2);
			middlePicker.setValue(5);
			endPicker.setValue(5);
		}else if(Integer.valueOf(number)==0){
			startPicker.setValue(0);
			middlePicker.setValue(0);
			endPicker.setValue(1);
		}else{
			startPicker.setValue(Integer.valueOf(number.substring(0, 1)));
			middlePicker.setValue(Integer.valueOf(number.substring(1,2)));
			endPicker.setValue(Integer.valueOf(number.substring(2)));
		}
		if (null != scrollListener) {
			scrollListener.onNumberChanged();
		}

	}

	public PresetPicker(Context context) {
		this(context, null);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Keeps leading zeros, so wheels 0, 2 and 5 give 025 rather than 25.
	 */
	public String getNumber() {
		return startPicker.getValue() + "" + middlePicker.getValue() + ""
				+ endPicker.getValue();
	}

	public int getEnd() {
		return endPicker.getValue();
	}

	public int getMiddle() {
		return middlePicker.getValue();
	}

	public int getStart() {
		return startPicker.getValue();
	}

	public void setNumber(String number) {
		applyNumber(number);
	}


}
