/*
 * Shows a bottom-anchored dialog with five wheels for year, month, day, hour and minute, and hands
 * the chosen moment to a listener as a Calendar. Setters store a default time and an optional
 * earliest time in milliseconds. onCreate builds the window and the label-to-index maps, and each
 * attach to the window rebuilds the wheel lists and start positions from those values. When a
 * wheel stops, endSelect posts two handler messages: the first records the stopped index in a
 * type-to-index map, and the second refreshes the month or day lists that depend on it. Confirming
 * reads each wheel's text at its recorded index back into a Calendar.
 */
package com.prilaren.recycle.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prilaren.recycle.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * 底部弹出的年/月/日/时/分滚轮选择对话框
 */
public class TimePickerDialog extends Dialog implements View.OnClickListener, WheelView.OnSelectListener {

    /**
     * Message codes for mHandler: the first records a wheel's stopped index, the second refreshes
     * wheels that depend on that wheel.
     */
    private final int what_changeNum = 1;
    private final int what_notification = 2;

    /**
     * Stored by setType and passed back unchanged in onSelected; stays -1 if setType is never
     * called.
     */
    private int mCurrentExtraType = -1;// 额外的参数标志

    private WheelView wheelL;//左
    private WheelView wheelM;//中
    private WheelView wheelR;//右
    private WheelView wheelH;//时
    private WheelView wheelMi;//分

    /**
     * Maps each TYPE_ value to the wheel that shows it; initDate fills it from currentType.
     */
    private HashMap<Integer, WheelView> maps = new HashMap<Integer, WheelView>(5);
    /**
     * Maps each TYPE_ value to that wheel's selected index in its current data list; getDate,
     * changeMonth and changeDay read the lists through these indexes.
     */
    private HashMap<Integer, Integer> times = new HashMap<Integer, Integer>(5);

    private OnTimeSelectedListener mOnTimeSelectedListener;

    /**
     * -1 means unset, and initDate then starts from the current time.
     */
    private long mDefaultTime = -1;
    /**
     * -1 means no lower bound; otherwise the year, month and day lists begin at this moment's
     * fields.
     */
    private long mStartTime = -1;
    private boolean isSetStart = false;
    private int mStartYear = -1;
    private int mStartMonth = -1;
    private int mStartDay = -1;
    private int mStartHour = -1;
    private int mStartMin = -1;

    public final int TYPE_YEAR = 0;//年
    public final int TYPE_MONTH = 1;//月
    public final int TYPE_DAY = 2;//日
    public final int TYPE_HOUR = 3;//时
    public final int TYPE_MIN = 4;//分

    /**
     * Without a start time the year wheel holds the YEARGAP years before the default year plus
     * that year, so two entries here.
     */
    private static final int YEARGAP = 1;

    /**
     * Position i holds the TYPE_ value of the i-th wheel as parsed from dateFormat; with
     * "y/M/d/H/m" it is {0,1,2,3,4}.
     */
    public int[] currentType = new int[5];
    private String dateFormat;

    /**
     * Created on the thread that builds the dialog, so its messages run in that thread's queue in
     * send order, and each one ends with update().
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case what_changeNum:
                    int type = message.arg1;
                    int id = message.arg2;
                    // arg1 carries the wheel's type tag and arg2 its stopped index.
                    times.put(type, id);
                    Log.i("times", "type=" + type + " id=" + id);
                    break;
                case what_notification:
                    int type2 = message.arg1;
                    // Rebuilds the month or day lists that depend on the wheel that stopped.
                    changeWheelData(type2);
                    break;
            }
            update();
        }
    };

    HashMap<String, Integer> shortMonthNamesMap = new HashMap<String, Integer>(12);
    HashMap<String, Integer> shortHourNamesMap = new HashMap<String, Integer>(24);
    HashMap<String, Integer> shortMinNamesMap = new HashMap<String, Integer>(60);

    public TimePickerDialog(Context context) {
        super(context);
    }

    public TimePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public TimePickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 消除dialog的margin
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside touches and the back key do not close the dialog; only the cancel and ok texts
        // do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_timepicker);
        ((TextView) getWindow().findViewById(R.id.cancel_text)).setOnClickListener(this);
        ((TextView) getWindow().findViewById(R.id.ok_text)).setOnClickListener(this);


        wheelL = (WheelView) getWindow().findViewById(R.id.wheelY);
        wheelM = (WheelView) getWindow().findViewById(R.id.wheelM);
        wheelR = (WheelView) getWindow().findViewById(R.id.wheelD);
        wheelH = (WheelView) getWindow().findViewById(R.id.wheelH);
        wheelMi = (WheelView) getWindow().findViewById(R.id.wheel);

        wheelL.setOnSelectListener(this);
        wheelM.setOnSelectListener(this);
        wheelR.setOnSelectListener(this);
        wheelH.setOnSelectListener(this);
        wheelMi.setOnSelectListener(this);
        // Slash-separated field order for initArrangeType; changing it changes which type each
        // wheel shows.
        dateFormat = "y/M/d/H/m";
        // Each month label maps to its zero-based array index, matching Calendar.MONTH, so getDate
        // can turn a chosen label back into a month number.
        String[] months = getContext().getResources().getStringArray(R.array.select_months);
        for (int i = 0; i < months.length; i++) {
            shortMonthNamesMap.put(months[i], i);
        }

        // Hour and minute labels map to their index; getDefualPosition looks up the current hour
        // or minute as decimal text in these maps.
        String[] hours = getContext().getResources().getStringArray(R.array.select_hours);
        for (int i = 0; i < hours.length; i++) {
            shortHourNamesMap.put(hours[i], i);
        }

        String[] mins = getContext().getResources().getStringArray(R.array.select_mins);
        for (int i = 0; i < mins.length; i++) {
            shortMinNamesMap.put(mins[i], i);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initDate is called only here, so setDefaultTime and setStartTime take effect only if
        // called before the dialog is shown.
        initDate();
    }

    /**
     * 设置默认时间
     *
     * @param defaultTime
     */
    public void setDefaultTime(long defaultTime) {
        this.mDefaultTime = defaultTime;
    }

    /**
     * 设置起始（最早）时间
     *
     * @param startTime
     */
    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    /**
     * 初始化时间
     */
    private void initDate() {
        // Splits the start time into fields once; the list builders and position lookups compare
        // against these fields, not the millisecond value.
        if (mStartTime != -1) {
            Calendar startTime = Calendar.getInstance();
            startTime.clear();
            startTime.setTimeInMillis(mStartTime);
            isSetStart = true;
            mStartYear = startTime.get(Calendar.YEAR);
            mStartMonth = startTime.get(Calendar.MONTH);
            mStartDay = startTime.get(Calendar.DAY_OF_MONTH);

            mStartHour = startTime.get(Calendar.HOUR_OF_DAY);
            mStartMin = startTime.get(Calendar.MINUTE);

        } else {
            isSetStart = false;
        }

        // The default time wins; without it, a start time later than now replaces now, so the
        // wheels do not open before the start.
        Calendar calendar = Calendar.getInstance();
        if (mDefaultTime != -1) {
            calendar.clear();
            calendar.setTimeInMillis(mDefaultTime);
        } else if (mStartTime != -1 && mStartTime > calendar.getTimeInMillis()) {
            calendar.setTimeInMillis(mStartTime);
        }
        // Reached only when an explicit default lies before the start time; this call then fills
        // no wheel and sets no index.
        if (mStartTime != -1 && mStartTime > calendar.getTimeInMillis()) {
            Log.i("time_picker", "time picker init fail! 截止时间不能早于当前时间");
            return;
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int Hour = calendar.get(Calendar.HOUR_OF_DAY);
        int Mini = calendar.get(Calendar.MINUTE);

        // Must run before the maps and tags below, because they are keyed on currentType.
        initArrangeType();

        maps.put(currentType[0], wheelL);
        maps.put(currentType[1], wheelM);
        maps.put(currentType[2], wheelR);
        maps.put(currentType[3], wheelH);
        maps.put(currentType[4], wheelMi);

        // The tag carries the wheel's type so the message handlers can find its entry in maps and
        // times.
        wheelL.setTag(currentType[0]);
        wheelM.setTag(currentType[1]);
        wheelR.setTag(currentType[2]);
        wheelH.setTag(currentType[3]);
        wheelMi.setTag(currentType[4]);

        // Lists are built for the default date, so the month and day lists already begin at the
        // start fields when the default falls in the start year or month.
        wheelL.setData(getDataByType(currentType[0], year, month, day));
        wheelM.setData(getDataByType(currentType[1], year, month, day));
        wheelR.setData(getDataByType(currentType[2], year, month, day));
        wheelH.setData(getDataByType(currentType[3], year, month, day));
        wheelMi.setData(getDataByType(currentType[4], year, month, day));

        // Positions index into those lists; e.g. a start year three before the default year gives
        // year position 3, the default year's entry.
        int LPostion = getDefualPosition(currentType[0], year, month, day, Hour, Mini);
        int MPostion = getDefualPosition(currentType[1], year, month, day, Hour, Mini);
        int RPostion = getDefualPosition(currentType[2], year, month, day, Hour, Mini);
        int Hposition = getDefualPosition(currentType[3], year, month, day, Hour, Mini);

        int Mposition = getDefualPosition(currentType[4], year, month, day, Hour, Mini);

        wheelL.setDefault(LPostion);	    //设置年

        wheelM.setDefault(MPostion);	    //设置月
        wheelR.setDefault(RPostion);	    //设置日
        wheelH.setDefault(Hposition);		//设置时
        wheelMi.setDefault(Mposition);		//设置分

        // Seeds times so that getDate works even if the user confirms without scrolling.
        times.put(currentType[0], LPostion);
        times.put(currentType[1], MPostion);
        times.put(currentType[2], RPostion);
        times.put(currentType[3], Hposition);
        times.put(currentType[4], Mposition);

    }


    /**
     * Splits dateFormat on "/" or, failing that, "."; a part containing 'y', 'M', 'd', 'H' or 'm',
     * checked in that order, sets the type at that position, and the case-sensitive check keeps
     * "M" and "m" apart.
     */
    public void initArrangeType() {
        String[] times = null;
        if (dateFormat.contains("/")) {
            times = dateFormat.split("/");
        } else if (dateFormat.contains(".")) {
            times = dateFormat.split("\\.");
        }
        for (int i = 0; i < times.length; i++) {
            if (times[i].contains("y")) {
                currentType[i] = TYPE_YEAR;
            } else if (times[i].contains("M")) {
                currentType[i] = TYPE_MONTH;
            } else if (times[i].contains("d")) {
                currentType[i] = TYPE_DAY;
            } else if (times[i].contains("H")) {
                currentType[i] = TYPE_HOUR;
            } else if (times[i].contains("m")) {
                currentType[i] = TYPE_MIN;
            }
        }
    }


    /**
     * Returns null for an unknown type; no list builder uses day.
     */
    public ArrayList<String> getDataByType(int type, int year, int month, int day) {
        ArrayList<String> list = null;
        switch (type) {
            case TYPE_YEAR:
                list = getYears(year);
                break;

            case TYPE_MONTH:
                list = getMonth(year);
                break;
            case TYPE_DAY:
                list = getDays(year, month);
                break;
            case TYPE_HOUR:
                list = getHour();
                break;
            case TYPE_MIN:
                list = getMin();
                break;
        }
        return list;
    }

    /**
     * Returns the index of the given field in the list that getDataByType builds for the same
     * date.
     */
    public int getDefualPosition(int type, int year, int month, int day, int Hour, int mini) {
        switch (type) {
            case TYPE_YEAR:
                if (isSetStart) {
                    return year - mStartYear;//开始年就在第一条显示
                }
                // Without a start time the year list is {year-1, year}, so index 1 is the default
                // year.
                return 1;
            case TYPE_MONTH:
                // Month and day lists are trimmed only in the start year and start month, so the
                // offset is subtracted only then; otherwise a zero-based month is its own index
                // and day d sits at index d-1.
                if (isSetStart && year == mStartYear) {
                    return month - mStartMonth;
                }
                return month;
            case TYPE_DAY:
                if (isSetStart && year == mStartYear && month == mStartMonth) {
                    return day - mStartDay;
                }
                return day - 1;
            case TYPE_HOUR:
                // Relies on the hour and minute arrays holding plain decimal text such as "9",
                // since the int is turned into a string for the lookup.
                return shortHourNamesMap.get(Hour + "");
            case TYPE_MIN:
                return shortMinNamesMap.get(mini + "");
        }
        return 0;
    }

    /**
     * 记录滚轮当前选中的位置
     *
     * @param wheel
     */
    private void selectingMessage(final WheelView wheel, int selectedIndex, String text) {

            // The tag set in initDate is the wheel's type, which becomes the key in times.
            int type2 = (int) wheel.getTag();
            Message msg = mHandler.obtainMessage();
            msg.what = what_changeNum;
            msg.arg1 = type2;
            msg.arg2 = selectedIndex;
            mHandler.sendMessage(msg);

    }

    /**
     * 滚动停止时，通知联动更新其他滚轮
     *
     * @param wheel
     */
    private void onSelectedMessage(WheelView wheel) {
        // Sent right after the index message, so the handler records the new index before it
        // refreshes the dependent lists.
        Message msg = mHandler.obtainMessage();
        msg.what = what_notification;
        msg.arg1 = (int) wheel.getTag();
        mHandler.sendMessage(msg);
    }

    /**
     * 按当前选择计算时间并格式化
     */
    private synchronized void update() {

        try {
            // Builds the Calendar from the current wheel picks and formats it; an exception from
            // an index or a parse is caught and printed.
            Calendar time = getDate();
            getFormattedTime(getContext(), time.getTimeInMillis(), 128);
            Log.i("kezq", System.currentTimeMillis() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CharSequence getFormattedTime(Context context, long time, int format_flag) {
        return DateUtils.formatDateTime(context, time, format_flag);
    }

    private Calendar getDate() {
        Calendar calendar = GregorianCalendar.getInstance();	// 获得历法实例
        calendar.clear();
        // Each wheel's text at its recorded index is parsed back: year, day, hour and minute as
        // integers, and the month label through shortMonthNamesMap.
        int type_year = Integer.valueOf(maps.get(TYPE_YEAR).getData().get(times.get(TYPE_YEAR)));
        ArrayList<String> lsit = maps.get(TYPE_MONTH).getData();
        int listSize = lsit.size();
        // After a year change the month list can shrink below the stored index; a cleared calendar
        // is returned then instead of reading past the end.
        if (listSize <= times.get(TYPE_MONTH)) {
            return calendar;
        }
        String monthStr = maps.get(TYPE_MONTH).getData().get(times.get(TYPE_MONTH));
        int type_mon = shortMonthNamesMap.get(monthStr);
        int type_day = Integer.valueOf(maps.get(TYPE_DAY).getData().get(times.get(TYPE_DAY)));
        int type_hour = Integer.valueOf(maps.get(TYPE_HOUR).getData().get(times.get(TYPE_HOUR)));
        int type_min = Integer.valueOf(maps.get(TYPE_MIN).getData().get(times.get(TYPE_MIN)));

        // clear() above left seconds and milliseconds at zero, so the result is exact to the
        // minute.
        calendar.set(Calendar.YEAR, type_year);	// 设置年
        calendar.set(Calendar.MONTH, type_mon);
        calendar.set(Calendar.DAY_OF_MONTH, type_day);
        calendar.set(Calendar.HOUR_OF_DAY, type_hour);  // 设置小时
        calendar.set(Calendar.MINUTE, type_min);
        return calendar;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.cancel_text:
                dismiss();
                if (mOnTimeSelectedListener != null) {
                    mOnTimeSelectedListener.onCancle();
                }
                return;
            case R.id.ok_text:
                // For both buttons the dialog is dismissed before the listener runs.
                dismiss();
                if (mOnTimeSelectedListener != null) {
                    // Reads what the wheels show now, including lists refreshed after a year or
                    // month change.
                    Calendar time = getDate();
                    mOnTimeSelectedListener.onSelected(this, time, mCurrentExtraType);
                }
                break;
        }
    }

    public ArrayList<String> getYears(int year) {
        ArrayList<String> list = new ArrayList<String>();
        if (isSetStart) {
            // With a start time the list runs from the start year up to the given year; e.g. a
            // start year two before the given year gives three entries.
            for (int i = mStartYear; i < year + YEARGAP; i++) {
                list.add(i + "");
            }
        } else {
            // Without a start time, YEARGAP of 1 yields the previous year and the given year.
            int start = year - YEARGAP;

            for (int i = 0; i <= YEARGAP; i++) {
                list.add((start + i) + "");
            }
        }
        return list;
    }

    public ArrayList<String> getMonth(int year) {
        ArrayList<String> list = new ArrayList<String>(12);
        String[] months = getContext().getResources().getStringArray(R.array.select_months);
        int start = 0;
        // In the start year the months before the start month are dropped, so index 0 is the start
        // month.
        if (isSetStart && mStartYear == year) {
            start = mStartMonth;
        }
        for (int i = start; i < months.length; i++) {
            list.add(months[i]);
        }
        return list;
    }

    public ArrayList<String> getDays(int year, int month) {
        int maxDays = 31;

        // month arrives zero-based, as in Calendar.MONTH, and is compared one-based below.
        month += 1;
        if (month == 2) {
            // Gregorian rule: divisible by 4 and not by 100, or divisible by 400, gives a 29-day
            // February.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                maxDays = 29;
            } else {
                maxDays = 28;
            }
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            maxDays = 30;
        }

        ArrayList<String> list = new ArrayList<String>();
        int start = 1;
        // In the start year and month the list begins at the start day; e.g. start day 20 in a
        // 30-day month gives days 20 to 30.
        if (isSetStart && mStartYear == year && mStartMonth == month - 1) {
            start = mStartDay;
        }
        for (int i = start; i <= maxDays; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Copies the hour labels in array order, so a list index equals the label's index in
     * shortHourNamesMap.
     */
    public ArrayList<String> getHour() {
        ArrayList<String> list = new ArrayList<String>(24);
        String[] hour = getContext().getResources().getStringArray(R.array.select_hours);
        for (int i = 0; i < hour.length; i++) {
            list.add(hour[i]);
        }
        return list;
    }

    public ArrayList<String> getMin() {
        ArrayList<String> list = new ArrayList<String>(60);
        String[] hour = getContext().getResources().getStringArray(R.array.select_mins);
        for (int i = 0; i < hour.length; i++) {
            list.add(hour[i]);
        }
        return list;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener mOnTimeSelectedListener) {
        this.mOnTimeSelectedListener = mOnTimeSelectedListener;
    }


    private synchronized void changeDay() {

        // Reads the selected year and month labels, then rebuilds the day list for that month;
        // getDays ignores the day argument of 0.
        int currentPositon = times.get(TYPE_YEAR);
        int type_year = Integer.valueOf(maps.get(TYPE_YEAR).getData().get(currentPositon));
        String monthStr = maps.get(TYPE_MONTH).getData().get(times.get(TYPE_MONTH));
        int type_mon = shortMonthNamesMap.get(monthStr);
        ArrayList<String> list = getDataByType(TYPE_DAY, type_year, type_mon, 0);
        refresh(maps.get(TYPE_DAY), list);
    }

    protected synchronized void changeMonth() {
        int currentPositon = times.get(TYPE_YEAR);
        int type_year = Integer.valueOf(maps.get(TYPE_YEAR).getData().get(currentPositon));
        // Rebuilds the months for the selected year; the list begins at the start month only in
        // the start year.
        ArrayList<String> list = getDataByType(TYPE_MONTH, type_year, 0, 0);
        refresh(maps.get(TYPE_MONTH), list);

    }

    private void refresh(final WheelView view, final ArrayList<String> list) {
        // While the wheel is still scrolling, the refresh is retried every 200 ms on the handler,
        // so the list is not swapped under a moving wheel.
        if (view.isScrolling()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null && list != null) {
                        refresh(view, list);
                    }
                }
            }, 200);
        } else {
            if (view != null && list != null) {
                view.refreshData(list);
            }
        }
    }

    /**
     * Only echoed back through onSelected.
     */
    public void setType(int type) {
        this.mCurrentExtraType = type;
    }

    /**
     * Receives either a cancel or the confirmed Calendar together with the value given to setType.
     */
    public interface OnTimeSelectedListener {
        void onCancle();

        void onSelected(TimePickerDialog timePickerDialog, Calendar time, int extraType);
    }

    /**
     * Type 0 is the year and 1 is the month; only those two change other lists. A year change
     * refreshes months and then days.
     */
    private void changeWheelData(int curWheelType) {
        if (curWheelType == 0) {
            changeMonth();
            // The day list is rebuilt only when the stored month index is still inside the
            // refreshed month list, since changeDay reads the month label at that index.
            if (times.get(TYPE_MONTH) < maps.get(TYPE_MONTH).getData().size()) {
                changeDay();
            }
        } else if (curWheelType == 1) {
            changeDay();
        } else {
            // Day, hour and minute wheels change no other list, so only update runs here, and the
            // handler calls update again afterwards.
            update();
        }
    }

    /**
     * Positions passed during a scroll are ignored; only endSelect records a choice.
     */
    @Override
    public void selecting(WheelView wheel, int id, String text) {
    }

    @Override
    public void endSelect(WheelView wheel, int id, String text) {
        // The order matters: the index message must be queued before the refresh message, because
        // the refresh reads times.
        selectingMessage(wheel, id, text);
        onSelectedMessage(wheel);
    }


}
