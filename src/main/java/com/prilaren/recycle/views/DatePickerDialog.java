/*
 * A bottom-anchored, non-cancelable dialog lets the user pick a date on three WheelView columns
 * and reports it to an OnTimeSelectedListener. The layout is built in onCreate, but the wheels are
 * filled and positioned only in onAttachedToWindow, from the optional default and start times.
 * When a wheel stops scrolling, endSelect posts two Handler messages in order: the first records
 * the wheel's new index in times, and the second rebuilds the wheels that depend on it. The OK
 * button turns the recorded indexes back into a Calendar, and the maps and times tables, keyed by
 * field type, carry this state between steps.
 */
package com.prilaren.recycle.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.prilaren.recycle.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Acts as its own click listener for the OK and cancel texts and as the select listener for all
 * three wheels.
 */
public class DatePickerDialog extends Dialog implements View.OnClickListener,WheelView.OnSelectListener {


    /**
     * 事件监听(确定、取消)
     */
    public interface OnTimeSelectedListener{
        /**
         * 确定事件回调
         * @param dialog    dialog
         * @param calendar  日历对象
         * @param extraType 标记.
         */
        void onSelected(DatePickerDialog dialog , Calendar calendar , int extraType);

        /**
         * 取消事件回调
         */
        void onCancle();
    }

    /**
     * Sets the width of the year range: with no start time the list is y-20 through y (21
     * entries); with a start time it runs from the start year through y+19.
     */
    private static final int YEARGAP = 20;   //默认年的间隔

    /**
     * Handler message codes: what_changeNum carries the field type in arg1 and the new index in
     * arg2, and what_notification carries only the type.
     */
    private final int what_changeNum = 1;   //选中位置变化
    private final int what_notification = 2;   //选择完成


    private OnTimeSelectedListener mOnTimeSelectedListener; //事件监听

    /**
     * Returned unchanged as extraType in onSelected; it stays -1 unless setType is called.
     */
    private int mCurrentExtraType = -1;

    private WheelView wheelL;
    private WheelView wheelM;
    private WheelView wheelR;  //三个滚轮

    /**
     * -1 means unset. The default time falls back to the current time, and the start time, when
     * set, is the earliest date the wheels offer.
     */
    private long mDefaultTime = -1 ;
    private long mStartTime = -1 ;   //起始时间
    /**
     * Set again on every initDate, then read by getYears, getMonth, getDays and getDefualPosition
     * to decide where each list begins.
     */
    private boolean isSetStart = false ;
    private int mStartYear = -1;
    private int mStartMonth = -1 ;  //月份是从0开始的
    private int mStartDay = -1;

    public DatePickerDialog( Context context) {
        super(context);
    }

    public DatePickerDialog( Context context, int themeResId ) {
        super(context, themeResId);
    }

    public DatePickerDialog( Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener ) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView below, or the framework
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back presses and outside touches don't close the dialog, so the cancel and OK texts are
        // the way to leave it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(R.layout.dialog_datepicker);
        TextView cancelTV = (TextView) getWindow().findViewById(R.id.cancel_text);
        cancelTV.setOnClickListener(this);
        TextView okTV = (TextView) getWindow().findViewById(R.id.ok_text);
        okTV.setOnClickListener(this);
        //三个滑轮
        wheelL = (WheelView) getWindow().findViewById(R.id.wheelL);
        wheelM = (WheelView) getWindow().findViewById(R.id.wheelM);
        wheelR = (WheelView) getWindow().findViewById(R.id.wheelR);
        wheelL.setOnSelectListener(this);
        wheelM.setOnSelectListener(this);
        wheelR.setOnSelectListener(this);

        // The order of y, M and d here decides which wheel holds which field. It must be set
        // before initDate reads it on attach.
        dateFormat = "y/M/d";
        // Maps each month display name to its 0-based index, so getDate and changeDay can turn the
        // selected text back into a Calendar.MONTH value.
        String[] months = getContext().getResources().getStringArray(R.array.select_months);
        for( int i = 0 ; i < months.length ; i++ ){
            shortMonthNamesMap.put(months[i], i);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The wheels are filled on attach rather than in onCreate, so setDefaultTime and
        // setStartTime take effect as long as they are called before show().
        initDate();
    }

    public void setDefaultTime( long time ){
        this.mDefaultTime = time ;
    }

    public void setStartTime( long time ){
        this.mStartTime = time ;
    }

    //初始化时间
    private void initDate(){
        // The start date is split into year, 0-based month and day, which the list builders use to
        // cut earlier entries off the first year and month.
        if( mStartTime != -1 ){
            Calendar _calendar = Calendar.getInstance(); //精确到毫秒
            _calendar.clear();
            _calendar.setTimeInMillis(mStartTime);
            isSetStart = true ;
            mStartYear = _calendar.get(Calendar.YEAR);
            mStartMonth = _calendar.get(Calendar.MONTH);
            mStartDay = _calendar.get(Calendar.DAY_OF_MONTH);
        }else isSetStart = false ;
        // The default is the current time unless setDefaultTime supplied a value.
        Calendar calendar = Calendar.getInstance(); //精确到毫秒
        if( mDefaultTime != -1 ){
            calendar.clear();
            calendar.setTimeInMillis(mDefaultTime);
        }
        if( mStartTime != -1 ){
            if( mStartTime > calendar.getTimeInMillis() ){
                Log.i("time_picker","time picker init fail! 截止时间不能早于当前时间");
                // A start time later than the default time moves the default time to the start
                // time, so the wheels are still filled and positioned.
                calendar.setTimeInMillis(mStartTime);
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // After initArrangeType, currentType[i] is the field shown by the i-th wheel; maps and the
        // wheel tags record the reverse, from field to wheel.
        initArrangeType();
        maps.put(currentType[0],wheelL);
        maps.put(currentType[1],wheelM);
        maps.put(currentType[2],wheelR);
        wheelL.setTag(currentType[0]);
        wheelM.setTag(currentType[1]);
        wheelR.setTag(currentType[2]);
        wheelL.setData(getDataByType(currentType[0],year,month,day));
        wheelM.setData(getDataByType(currentType[1], year, month, day));
        wheelR.setData(getDataByType(currentType[2], year, month, day));
        //设置默认位置.
        int position1 = getDefualPosition(currentType[0], year, month, day);
        int position2 = getDefualPosition(currentType[1], year, month, day);
        int position3 = getDefualPosition(currentType[2], year, month, day);
        wheelL.setDefault(position1);
        wheelM.setDefault(position2);
        wheelR.setDefault(position3);
        // Seeds times so that getDate and changeDay work before any wheel has moved.
        times.put(currentType[0], position1);
        times.put(currentType[1], position2);
        times.put(currentType[2], position3);
    }

    /**
     * maps goes from field type to its wheel; times goes from field type to the selected index in
     * that wheel's current data list, not to a year, month or day value.
     */
    private HashMap<Integer,WheelView> maps = new HashMap<Integer,WheelView>(3) ;
    private HashMap<Integer,Integer> times = new HashMap<Integer,Integer>(3) ;
    public final int TYPE_YEAR = 0 ;
    public final int TYPE_MONTH = 1 ;
    public final int TYPE_DAY = 2 ;

    private String dateFormat ;
    /**
     * One field type per wheel position, left to right.
     */
    public int[] currentType = new int[3] ;

    /**
     * Expects the format to hold a '/' or '.' separator and three parts. A part containing y is
     * the year, one containing M is the month and any other part is the day, so "y/M/d" gives
     * {0,1,2}.
     */
    public void initArrangeType(){
        String[] temp = null ;
        if( dateFormat.contains("/") ){
            temp = dateFormat.split("/");
        }else if( dateFormat.contains(".") ){
            temp = dateFormat.split("\\.");
        }
        for( int i = 0 ; i < temp.length ; i++ ){
            if( temp[i].contains("y") ) {
                currentType[i] = TYPE_YEAR;
            }else if( temp[i].contains("M") ) {
                currentType[i] = TYPE_MONTH;
            }else {
                currentType[i] = TYPE_DAY;
            }
        }
    }

    /**
     * The day argument is not used, and an unknown type returns null.
     */
    public ArrayList<String> getDataByType( int type , int year , int month , int day ){
        ArrayList<String> data = null ;
        switch ( type ){
            case TYPE_YEAR :{
                data = getYears(year);
                break ;
            }
            case TYPE_MONTH :{
                data = getMonth(year);
                break ;
            }
            case TYPE_DAY :{
                data = getDays(year,month);
                break ;
            }
        }
        return data ;
    }

    /**
     * Turns a year, month and day into indexes in the lists built for them. Without a start time,
     * the year index is always YEARGAP, because getYears(y) puts y at index 20, and the month is
     * its own index.
     */
    public int getDefualPosition( int type , int year , int month , int day ){
        int position = 0 ;
        switch ( type ){
            case TYPE_YEAR :{
                if( isSetStart ){
                    position = year - mStartYear ;
                }else {
                    position = YEARGAP ;
                }
                break ;
            }
            case TYPE_MONTH :{
                if( isSetStart ){
                    if( year == mStartYear ){
                        position = month - mStartMonth ;
                    }else {
                        position = month ;
                    }
                }else {
                    position = month ;
                }
                break ;
            }
            case TYPE_DAY :{
                if( isSetStart ){
                    if( year == mStartYear && month == mStartMonth ){
                        position = day - mStartDay ;
                    }else {
                        position = day -1 ;
                    }
                }else {
                    position = day -1 ;
                }
                break ;
            }
        }
        return position ;
    }

    /**
     * Created with no Looper, so it handles messages on the thread that constructed the dialog.
     * Messages run in the order they are sent, so the index update lands in times before the
     * dependent wheels are rebuilt.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage( Message msg ) {
            switch ( msg.what ){
                case what_changeNum :{
                    int type = msg.arg1 ;
                    int time = msg.arg2 ;
                    times.put(type, time);
                    Log.i("times" , "type=" + type + " id=" + time  );
                    break ;
                }
                case what_notification :{
                    int type = msg.arg1;
                    changeWheelData(type);
                    break ;
                }
            }
            // Runs after each message, whatever its type.
            update();
        }
    };

    //只用来通知列表选定,不做延时.
    private void selectingMessage( WheelView wheel , int id , String text ){
        int type = (int) wheel.getTag() ;
        Message msg = mHandler.obtainMessage();
        msg.what = what_changeNum ;
        msg.arg1 = type ;
        msg.arg2 = id ;
        mHandler.sendMessage(msg);
    }

    //整个列表选中
    private void onSelectedMessage(WheelView wheel){
        Message msg = mHandler.obtainMessage();
        msg.what = what_notification ;
        int type = (int) wheel.getTag();
        msg.arg1 = type;
        mHandler.sendMessage(msg);
    }

    /**
     * Any exception from reading the wheels, for example an index past a list that was just
     * shortened, is caught and printed instead of reaching the handler.
     */
    private synchronized void update(){
        try {
            Calendar calendar = getDate() ;
            getFormattedTime(
                    getContext(),
                    calendar.getTimeInMillis(),
                    DateUtils.FORMAT_24HOUR) ;
            Log.i("kezq",""+System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CharSequence getFormattedTime(Context context, long milliseconds, int flags){
        return DateUtils.formatDateTime(context, milliseconds, flags);
    }

    /**
     * Reads each wheel's selected string through times. The year and day are parsed as numbers,
     * and the month name goes back to its index through shortMonthNamesMap.
     */
    private Calendar getDate(){
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.clear();
        String year_s = maps.get(TYPE_YEAR).getData().get(times.get(TYPE_YEAR));
        int year = Integer.valueOf(year_s);

        ArrayList<String> monthData = maps.get(TYPE_MONTH).getData();
        int timesMonth = times.get(TYPE_MONTH);
        // After a year change the month list can shrink below the stored index; in that case a
        // calendar with every field cleared is returned.
        if ( monthData.size() <= timesMonth ) {
            return calendar;
        }

        String monthName = maps.get(TYPE_MONTH).getData().get(times.get(TYPE_MONTH));
        int month = shortMonthNamesMap.get(monthName);
        String day_s = maps.get(TYPE_DAY).getData().get(times.get(TYPE_DAY));
        int day = Integer.valueOf(day_s);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }


    @Override
    public void onClick( View view ) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.ok_text:
                // The dialog is dismissed before the callback, but getDate still reads the wheel
                // data, which dismissing leaves in place.
                dismiss();
                if (mOnTimeSelectedListener != null) {
                    Calendar calendar = getDate();
                    mOnTimeSelectedListener.onSelected(DatePickerDialog.this, calendar, mCurrentExtraType);
                }
                break;
            case R.id.cancel_text:
                dismiss();
                if( mOnTimeSelectedListener != null ){
                    mOnTimeSelectedListener.onCancle();
                }
                break;
        }
    }

    /**
     * Example with a start year s: entries are s, s+1, … up to y+19, so y sits at index y-s, which
     * matches getDefualPosition.
     */
    public ArrayList<String> getYears(int y){

        ArrayList<String> list = new ArrayList<String>();
        int i = 0 ;
        if( isSetStart ){
            i = mStartYear ;
            for( ; i < (y+YEARGAP) ; i++){
                list.add(String.valueOf(i));
            }
        }else {
            i = (y-YEARGAP) ;
            for( int j = 0 ; j <= YEARGAP ; j++ ){
                list.add(String.valueOf(i+j));
            }
        }

        return list;
    }

    /**
     * In the start year the list begins at the start month, so index 0 is mStartMonth; in any
     * other year it holds all the names from the resource array.
     */
    public ArrayList<String> getMonth( int year ){
        ArrayList<String> list = new ArrayList<String>(12);
        String[] array = getContext().getResources().getStringArray(R.array.select_months) ;
        int i = 0 ;
        if( isSetStart ){
            if( mStartYear == year ){
                i = mStartMonth ;
            }
        }
        for( ; i < array.length ; i++ ){
            list.add(array[i]);
        }
        return list ;
    }

    /**
     * The month is 0-based and checkMonth is its 1-based number, used to pick 28/29, 30 or 31
     * days.
     */
    public ArrayList<String> getDays( int year , int month ){

        ArrayList<String> list = new ArrayList<String>();
        int max = 0;
        int checkMonth = month + 1 ;
        if (checkMonth == 2) {
            // Gregorian rule: divisible by 4, except century years not divisible by 400, so a year
            // such as 1900 gets 28 days in February and 2000 gets 29.
            if (((year % 4) == 0) && (((year % 100) != 0) || ((year % 400) == 0))) {
                max = 29;
            } else {
                max = 28;
            }
        } else if(checkMonth == 4 || checkMonth == 6 ||
                checkMonth == 9 || checkMonth == 11){
            max = 30;
        } else{
            max = 31;
        }
        int i = 1 ;
        // In the start year and month, the days begin at the start day, so index 0 is mStartDay.
        if( isSetStart ){
            if( mStartYear == year && mStartMonth == month ){
                i = mStartDay ;
            }
        }
        for( ; i <= max ; i++){
            list.add(String.valueOf(i));
        }

        return list;
    }

    private HashMap<String, Integer> shortMonthNamesMap = new HashMap<String, Integer>(12);

    public void setOnTimeSelectedListener( OnTimeSelectedListener listener ){
        this.mOnTimeSelectedListener = listener ;
    }


    /**
     * Rebuilds the day list for the selected year and month, for example when the month moves from
     * a 31-day to a 30-day month. The day argument is 0 because getDays ignores it.
     */
    private synchronized void changeDay(){
        int t1 = times.get(TYPE_YEAR) ;
        int year_time = Integer.valueOf(maps.get(TYPE_YEAR).getData().get(t1));
        int t2 = times.get(TYPE_MONTH) ;
        String monthName = maps.get(TYPE_MONTH).getData().get(t2);
        int month_time = shortMonthNamesMap.get(monthName) ;
        ArrayList<String> dayList = getDataByType(TYPE_DAY , year_time , month_time , 0);
        refresh(maps.get(TYPE_DAY), dayList);
    }

    /**
     * Only the year matters here, because getMonth decides from the year alone whether to begin at
     * the start month.
     */
    protected synchronized void changeMonth(){
        int t1 = times.get(TYPE_YEAR) ;
        int year_time = Integer.valueOf(maps.get(TYPE_YEAR).getData().get(t1));
        ArrayList<String> monthList = getDataByType(TYPE_MONTH , year_time , 0 , 0);
        refresh(maps.get(TYPE_MONTH) , monthList );
    }

    //如果正在滑动, 等待滑动结束再刷新
    private void refresh( final WheelView view , final ArrayList<String> list ){
        if( view.isScrolling() ){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if( view == null || list == null ){
                        return ;
                    }
                    refresh(view , list);
                }
            }, 200);
        }else{
            if( view == null || list == null ){
                return ;
            }
            view.refreshData(list);
        }
    }

    public void setType( int type ){
        this.mCurrentExtraType = type ;
    }

    private void changeWheelData(int type) {

        // A new year can change which months are offered and the day count, so it rebuilds the
        // months and the days; a new month changes the day count, so it rebuilds the days.
        if (type == TYPE_YEAR) {
            changeMonth();
            // The day list is rebuilt only while the stored month index still fits the month list,
            // because changeDay reads the month name through that index.
            if (times.get(TYPE_MONTH) < maps.get(TYPE_MONTH).getData().size()) {
                changeDay();
            }
        } else if (type == TYPE_MONTH) {
            changeDay();
        } else {
            update();
        }
    }

    /**
     * Intermediate positions during a scroll are ignored; only endSelect updates the state.
     */
    @Override
    public void selecting( WheelView view, int id, String text ) {
    }

    /**
     * The two messages go to the Handler rather than being handled directly, so the index update
     * and the rebuild run later on the Handler's thread, in that order.
     */
    @Override
    public void endSelect( WheelView view, int id, String text ) {
        selectingMessage(view , id , text );
        onSelectedMessage(view);
    }
}
