/*
 * Shows a month grid of days in which days reported to have recordings are highlighted, and
 * returns the tapped day to the caller as a result extra. The incoming PlaybackQuery is the shared
 * state: its year and month drive the title, the DayAdapter layout and the repository request, and
 * changeMonth rewrites them before each showMonth. Each month change draws the grid empty first,
 * then fills recordDays when the repository answers. A tap finishes the activity with RESULT_OK
 * and a "yyyy-MM-dd HH:mm" string.
 */
package com.taltalia.eye.playback.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.base.ActivityConfig;
import com.velvelix.mvpart.util.CalendarUtils;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.playback.impl.PlaybackCalendarRepositoryImpl;
import com.taltalia.eye.playback.model2.PlaybackDayResult;
import com.taltalia.eye.playback.model2.PlaybackQuery;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Playback date choice: a month calendar whose days with recordings are marked. A picked day goes
 * back as "searchDate" ("yyyy-MM-dd HH:mm", keeping the time of day of the incoming query).
 */
public class SelectPlaybackTimeActivity extends TitlebarBaseActivity<ActivityConfig> {

    private TextView tvMonth;
    private GridView gvDays;

    /**
     * Holds the year, month, hour and minute the whole screen reads; changeMonth mutates it in
     * place, so returnDate and the adapter always see the month on screen.
     */
    private PlaybackQuery query;
    private PlaybackCalendarRepositoryImpl repository = new PlaybackCalendarRepositoryImpl();
    /**
     * Keyed by dayKey strings; replaced, not cleared, on each month so an answer for one month
     * never mixes with another's marks.
     */
    private Map<String, com.haibin.calendarview.Calendar> recordDays = new HashMap<>();
    /**
     * The latest record-day subscription, kept so a newer month or onDestroy can cancel it.
     */
    private Disposable disposable;
    private final DayAdapter adapter = new DayAdapter();

    @Override
    public int getLayoutId() {
        return R.layout.playback_activity_select_time;
    }

    @Override
    public void initData(Bundle bundle) {
        query = (PlaybackQuery) getIntent().getSerializableExtra("searchFileDaysParam");
        if (query == null) {
            // Without a query the current day is shown and no days are marked.
            query = new PlaybackQuery();
            // The format builds the current date and time as "yyyy-MM-dd HH:mm" for the given
            // pattern; this fallback query has no device, so showMonth only draws the grid.
            query.setCurrentDate(String.format(Locale.US, "%1$tY-%1$tm-%1$td %1$tH:%1$tM", Calendar.getInstance()), "yyyy-MM-dd HH:mm");
        }
    }

    @Override
    public void initView() {
        setTitleWithBack(getString(R.string.playback_select_date));
        tvMonth = (TextView) findViewById(R.id.playback_tv_month);
        gvDays = (GridView) findViewById(R.id.playback_gv_days);
        gvDays.setAdapter(adapter);
        // Must run after setAdapter and the view lookups, because showMonth writes tvMonth and
        // notifies the adapter.
        showMonth();
    }

    @Override
    public void initListener() {
        findViewById(R.id.playback_tv_prev_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        findViewById(R.id.playback_tv_next_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        gvDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int day = adapter.getDay(position);
                // Blank leading cells give day 0 from getDay and are ignored.
                if (day > 0) returnDate(day);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending record-day query so its callbacks do not touch the views after the
        // activity is gone.
        if (disposable != null) disposable.dispose();
        super.onDestroy();
    }

    private void changeMonth(int delta) {
        // Only steps of one month are expected: from month 1 with delta -1 the value 0 wraps to
        // month 12 of the year before; from 12 with +1, 13 wraps to month 1 of the next year.
        int month = query.getMonth() + delta;
        int year = query.getYear();
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        query.updateCurrentDate(year, month);
        showMonth();
    }

    /**
     * Draws the month at once, then marks the days with recordings when the device answers.
     */
    private void showMonth() {
        tvMonth.setText(String.format(Locale.US, "%04d-%02d", query.getYear(), query.getMonth()));
        // Replaced before the request so the previous month's marks vanish while the new answer
        // loads.
        recordDays = new HashMap<>();
        adapter.notifyDataSetChanged();
        if (query.getDevice() == null) return;

        // An answer for the month left behind is dropped, so it cannot overwrite the marks of the
        // month now shown.
        if (disposable != null) disposable.dispose();
        showLoading();
        repository.queryRecordDays(query).subscribe(new Observer<PlaybackDayResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(PlaybackDayResult result) {
                hideLoading();
                // The whole map is taken from the result; on error the empty map stays and no day
                // is marked.
                recordDays = result.getDayMap();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("queryRecordDays " + e);
                hideLoading();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void returnDate(int day) {
        // Day, month, hour and minute are zero-padded: day 7 with time 9:05 ends in "-07 09:05".
        String searchDate = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                query.getYear(), query.getMonth(), day, query.getHour(), query.getMinute());
        Intent intent = new Intent();
        intent.putExtra("searchDate", searchDate);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Month grid starting on Sunday: blank cells before day 1, then one cell per day. Days with
     * recordings are shown activated.
     */
    private class DayAdapter extends BaseAdapter {

        private int firstOffset() {
            Calendar c = Calendar.getInstance();
            c.clear();
            // Calendar months are zero-based, hence month - 1; clear() leaves no earlier time
            // fields in the date, so only day 1 of the query's month decides the weekday.
            c.set(query.getYear(), query.getMonth() - 1, 1);
            // DAY_OF_WEEK counts Sunday as 1, so this is 0 to 6: a month starting on Wednesday (4)
            // gets 3 blank cells.
            return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        }

        int getDay(int position) {
            // With offset 3, position 3 is day 1 and positions 0 to 2 give values below 1 and so
            // return 0.
            int day = position - firstOffset() + 1;
            return day >= 1 && day <= CalendarUtils.getDaysInMonth(query.getYear(), query.getMonth()) ? day : 0;
        }

        @Override
        public int getCount() {
            // Blank cells plus days, e.g. 3 + 31 = 34 cells; no trailing blanks are added.
            return firstOffset() + CalendarUtils.getDaysInMonth(query.getYear(), query.getMonth());
        }

        @Override
        public Object getItem(int position) {
            return getDay(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.playback_grid_item_day, parent, false));
            int day = getDay(position);
            tv.setText(day > 0 ? String.valueOf(day) : "");
            tv.setActivated(day > 0 && recordDays.containsKey(dayKey(day)));
            return tv;
        }

        private String dayKey(int day) {
            com.haibin.calendarview.Calendar c = new com.haibin.calendarview.Calendar();
            c.setYear(query.getYear());
            c.setMonth(query.getMonth());
            c.setDay(day);
            // Marks show only if the keys of the result's day map use this same toString form of
            // year, month and day.
            return c.toString();
        }
    }
}
