// Stand-in for the obfuscated time-picker library (not the library's own code): see the class comment.
package b.a.a;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the obfuscated time-picker library (b.a.a.h, a time picker view): a bottom Dialog
 * with NumberPicker columns for year, month, day, hour, minute and second, a Cancel and a Submit
 * button; Submit hands the chosen date to the listener and dismisses.
 */
public class h {
    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2100;

    private final Dialog dialog;
    private final View root;
    // year, month, day, hour, minute, second
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Calendar date = Calendar.getInstance();

    private h(final a_2 builder) {
        Context context = builder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);

        // button bar, the ids are the app's btnCancel / btnSubmit
        LinearLayout bar = new LinearLayout(context);
        final Button cancel = new Button(context);
        cancel.setId(context.getResources().getIdentifier("btnCancel", "id", context.getPackageName()));
        cancel.setText(android.R.string.cancel);
        final Button submit = new Button(context);
        submit.setId(context.getResources().getIdentifier("btnSubmit", "id", context.getPackageName()));
        submit.setText(android.R.string.ok);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(bar);

        LinearLayout columns = new LinearLayout(context);
        columns.setGravity(Gravity.CENTER);
        int[][] ranges = {{MIN_YEAR, MAX_YEAR}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(ranges[i][0]);
            picker.setMaxValue(ranges[i][1]);
            picker.setWrapSelectorWheel(builder.cyclic);
            pickers[i] = picker;
            TextView label = new TextView(context);
            label.setText(builder.labels[i]);
            if (builder.type[i]) {
                columns.addView(picker);
                columns.addView(label);
            }
        }
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        pickers[0].setOnValueChangedListener(monthLength);
        pickers[1].setOnValueChangedListener(monthLength);
        layout.addView(columns);
        root = layout;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(builder.outsideCancelable);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = (Calendar) date.clone();
                chosen.set(pickers[0].getValue(), pickers[1].getValue() - 1, pickers[2].getValue(),
                        pickers[3].getValue(), pickers[4].getValue(), pickers[5].getValue());
                chosen.set(Calendar.MILLISECOND, 0);
                builder.listener.a(chosen.getTime(), v);
                dialog.dismiss();
            }
        });
        a(date);
    }

    /** findViewById in the picker's view. */
    public View a(int id) {
        return root.findViewById(id);
    }

    /** Sets the date the columns show. */
    public void a(Calendar calendar) {
        date.setTimeInMillis(calendar.getTimeInMillis());
        pickers[0].setValue(date.get(Calendar.YEAR));
        pickers[1].setValue(date.get(Calendar.MONTH) + 1);
        updateDayRange();
        pickers[2].setValue(date.get(Calendar.DAY_OF_MONTH));
        pickers[3].setValue(date.get(Calendar.HOUR_OF_DAY));
        pickers[4].setValue(date.get(Calendar.MINUTE));
        pickers[5].setValue(date.get(Calendar.SECOND));
    }

    /** Shows the picker. */
    public void k() {
        dialog.show();
    }

    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1);
        pickers[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** Builder of the picker. */
    public static class a_2 {
        private final Context context;
        private final b_2 listener;
        private boolean cyclic;
        private boolean outsideCancelable = true;
        private String[] labels = {"", "", "", "", "", ""};
        private boolean[] type = {true, true, true, true, true, true};

        public a_2(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Wheels wrap around at their ends. */
        public a_2 a(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /** A touch outside the picker dismisses it. */
        public a_2 b(boolean cancelable) {
            this.outsideCancelable = cancelable;
            return this;
        }

        /** Labels after the year, month, day, hour, minute and second columns. */
        public a_2 a(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Which of year, month, day, hour, minute, second are shown. */
        public a_2 a(boolean[] type) {
            this.type = type;
            return this;
        }

        /** Builds the picker. */
        public h a() {
            return new h(this);
        }
    }

    /** Listener of the picker: called with the chosen date on Submit. */
    public interface b_2 {
        void a(Date date, View v);
    }
}
