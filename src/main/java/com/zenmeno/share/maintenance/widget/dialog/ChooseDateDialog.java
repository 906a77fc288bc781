/*
 * Shows a full-screen list of appointment dates, each row holding a grid of time slots, and
 * returns the picked slot through ApponintmentDateTimelisten. The constructor only stores the list
 * and callback. onCreate builds ReserveDateAdapter, which sorts the list in place by date and
 * creates a ReserveTimeAdapter for each row's grid. show() stretches the window to the display
 * size. Slots whose isMayAppoint is "0" are greyed and only show a toast when tapped; other slots
 * report date, time range and number, then close the dialog.
 */
package com.zenmeno.share.maintenance.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.appointment.AppointmentBean;
import com.zenmeno.share.maintenance.bean.appointment.AppointmentDateBean;
import com.zenmeno.share.maintenance.view.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *日期选择
 */

public class ChooseDateDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private ListView mChooseDateListView;
    /**
     * This is the caller's list object; getSortList reorders it in place, so the caller sees the
     * sorted order too.
     */
    private List<AppointmentDateBean> mDateBeans;
    private ApponintmentDateTimelisten mListen;

    /**
     * dateBeans must not be null, since onCreate hands it to Collections.sort, which throws on
     * null.
     */
    public ChooseDateDialog(@NonNull Activity context, List<AppointmentDateBean> dateBeans, ApponintmentDateTimelisten listen) {
        super(context, R.style.BaseDialog);
        mActivity = context;
        mDateBeans = dateBeans;
        mListen = listen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_date_dialog_layout);
        // The back key doesn't close this dialog; only the back icon or a successful slot pick
        // does.
        setCancelable(false);
        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText(R.string.select_reservation_time_period);
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        mChooseDateListView = (ListView) findViewById(R.id.choose_date_list);
        ReserveDateAdapter adapter = new ReserveDateAdapter(mActivity, mDateBeans);
        mChooseDateListView.setAdapter(adapter);
    }


    /**
     * 需要设置show -成全屏显示
     */
    @Override
    public void show() {
        // super.show() runs first so the window exists; the size set afterwards takes effect
        // through setAttributes, for example 1080x1920 on that display.
        super.show();
        if (getWindow() == null) {
            return;
        }
        Display display = mActivity.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams p = getWindow().getAttributes();
        Point screenSize = new Point();
        display.getSize(screenSize);
        p.width = screenSize.x;
        p.height = screenSize.y;
        getWindow().setAttributes(p);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_back_iv) {
            cancel();
        }
    }

    /**
     * timeRange carries the untrimmed start and end times joined by "-", unlike the five-character
     * text shown in the grid.
     */
    public interface ApponintmentDateTimelisten {
        void dateTimeCallBack(String date, String timeRange, String number);
    }

    private class ReserveDateAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<AppointmentDateBean> mDateBeans;
        private Activity mActivity;

        ReserveDateAdapter(Activity context, List<AppointmentDateBean> dateBeans) {
            mInflater = LayoutInflater.from(context);
            // Sorting happens once, when the adapter is created in onCreate.
            mDateBeans = getSortList(dateBeans);
            mActivity = context;
        }

        @Override
        public int getCount() {
            return mDateBeans == null ? 0 : mDateBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return mDateBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.choose_date_item,
                        parent, false);
                holder.chooseDateTv = (TextView) convertView
                        .findViewById(R.id.choose_date_tv);
                holder.chooseTimesGv = (MyGridView) convertView
                        .findViewById(R.id.choose_time_gv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.chooseDateTv.setText(mDateBeans.get(position).date);
            // A fresh time adapter is made on every getView call, including recycled rows, so a
            // reused grid always shows the slots of its current position.
            ReserveTimeAdapter adapter = new ReserveTimeAdapter(mActivity, mDateBeans, position);
            holder.chooseTimesGv.setAdapter(adapter);
            return convertView;
        }

        class ViewHolder {
            TextView chooseDateTv;
            MyGridView chooseTimesGv;
        }
    }

    private class ReserveTimeAdapter extends BaseAdapter {
        private ArrayList<AppointmentBean.AppointmentDeviceBean.AppointTimeMap> mTimeBeans;
        private LayoutInflater mInflater;
        private String mChooseDate;
        private Activity mActivity;

        ReserveTimeAdapter(Activity context, List<AppointmentDateBean> dateBeans, int position) {
            mInflater = LayoutInflater.from(context);
            // Each time adapter is bound to one date row: its date string and that row's slot
            // list.
            mChooseDate = dateBeans.get(position).date;
            mTimeBeans = dateBeans.get(position).timeBeans;
            mActivity = context;
        }

        @Override
        public int getCount() {
            return mTimeBeans == null ? 0 : mTimeBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return mTimeBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.choose_date_item_time_item,
                        parent, false);
                holder.chooseTimeTv = (TextView) convertView
                        .findViewById(R.id.choose_time_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StringBuilder stringBuilder = new StringBuilder();
            // substring(0, 5) keeps the first five characters, so a time like "09:30:00" shows as
            // "09:30"; a time shorter than five characters throws StringIndexOutOfBoundsException.
            stringBuilder.append(mTimeBeans.get(position).startTime.substring(0, 5))
                    .append("-")
                    .append(mTimeBeans.get(position).endTime.substring(0, 5));
            holder.chooseTimeTv.setText(stringBuilder);
            // Only the exact string "0" marks a slot as not bookable; null or any other value
            // counts as bookable.
            if (TextUtils.equals(mTimeBeans.get(position).isMayAppoint, "0")) {
                holder.chooseTimeTv.setBackgroundResource(R.color.color_ededed);
                holder.chooseTimeTv.setTextColor(mActivity.getResources().getColor(R.color.color_959595));
            } else {
                holder.chooseTimeTv.setBackgroundResource(R.color.white);
            }
            holder.chooseTimeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bookable check is repeated on tap, so an unbookable slot shows the
                    // no_appointment toast and the dialog stays open.
                    if (TextUtils.equals(mTimeBeans.get(position).isMayAppoint, "0")) {
                        Toast.makeText(mActivity, R.string.no_appointment, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // With no listener, a tap on a bookable slot does nothing and the dialog stays
                    // open.
                    if (mListen != null) {
                        // The full times are sent, so "09:30:00" and "10:00:00" become
                        // "09:30:00-10:00:00".
                        mListen.dateTimeCallBack(mChooseDate, mTimeBeans.get(position).startTime + "-" +
                                mTimeBeans.get(position).endTime, mTimeBeans.get(position).number);
                        cancel();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView chooseTimeTv;
        }
    }

    /**
     * 按日期升序排序
     */
    private List<AppointmentDateBean> getSortList(List<AppointmentDateBean> list) {
        // String compareTo orders by characters, so this matches calendar order only when every
        // date uses the same zero-padded, year-first format; a null date throws
        // NullPointerException.
        Collections.sort(list, new Comparator<AppointmentDateBean>() {
            @Override
            public int compare(AppointmentDateBean lhs, AppointmentDateBean rhs) {
                return lhs.date.compareTo(rhs.date);
            }
        });
        return list;
    }

}
