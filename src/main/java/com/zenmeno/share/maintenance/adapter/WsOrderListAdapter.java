/*
 * Lists station bookings in a ListView with two row types: booking rows (itemType 0) and a
 * trailing footer whose itemType 1, 2 or 3 shows loading, no more, or load failed. addData drops a
 * trailing footer before appending a page, and setLoadMoreState adds, retypes or removes that
 * footer, keeping it at the end. getView binds a booking's name, image, slot, times, order number,
 * cost and status. setListener routes a tap to a screen chosen by wsInUse after saving ids to
 * SharedPreference and setting payment flags on MyApplication. Long presses on booking rows go to
 * WsOrderListener.
 */
package com.zenmeno.share.maintenance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.InServiceActivity;
import com.zenmeno.share.maintenance.activity.MyWsReserveActivity;
import com.zenmeno.share.maintenance.activity.SettleAccountActivity;
import com.zenmeno.share.maintenance.bean.WsOrderBean;
import com.zenmeno.share.maintenance.utils.MathUtil;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.FlexibleRoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WsOrderListAdapter extends BaseAdapter {
    /**
     * Optional; while null, long presses are consumed with no action.
     */
    private WsOrderListener wsOrderListener;
    private Context context;
    /**
     * The same list object the constructor receives, so clearData, addData, removeData and
     * setLoadMoreState change the caller's list too.
     */
    private List<WsOrderBean> list;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Must cover every value getItemViewType returns, which is only 0 or 1.
     */
    private final static int TYPE_ITEM_COUNT = 2;
    /**
     * Also the itemType of booking beans. Footer beans use itemType 1 to 3, and all of them map to
     * TYPE_LOAD_MORE.
     */
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_LOAD_MORE = 1;

    public void setWsOrderListener(WsOrderListener wsOrderListener) {
        this.wsOrderListener = wsOrderListener;
    }

    public WsOrderListAdapter(Context context, List<WsOrderBean> applyList) {
        this.context = context;
        list = applyList;
        inflater = LayoutInflater.from(context);
        initImageLoader();
    }

    /**
     * Empties the list, footer included, and refreshes. A null list is replaced first so later
     * calls find one.
     */
    public void clearData() {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * A null or empty page returns before notifying, so an existing footer stays. Otherwise a
     * trailing footer (itemType not 0) is removed, so the new bookings follow the last booking
     * rather than the footer.
     */
    public void addData(List<WsOrderBean> data) {
        if (list == null) {
            list = new ArrayList<>();
        }

        if (data == null || data.size() <= 0) {
            return;
        }

        if (list.size() > 0) {
            WsOrderBean bean = list.get(list.size() - 1);
            if (bean.itemType != 0) {
                list.remove(bean);
            }
        }
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to bean; nothing happens and no refresh is sent when the
     * list is empty.
     */
    public void removeData(WsOrderBean bean) {
        if (list != null && list.size() > 0) {
            list.remove(bean);
            notifyDataSetChanged();
        }
    }

    /**
     * loading=true shows the footer in the given state: [booking, booking] with state 1 becomes
     * [booking, booking, footer 1]. A later call with state 3 changes that footer to 3 instead of
     * adding a second one. loading=false removes a trailing footer and leaves a trailing booking
     * alone. Both branches return early on an empty list, so no footer appears without bookings.
     */
    public void setLoadMoreState(boolean loading, int state) {

        if (loading) {
            if (list == null || list.size() <= 0) {
                return;
            }
            WsOrderBean latestBean = list.get(list.size() - 1);
            if (latestBean.itemType == TYPE_CONTENT) {
                // 如果最后一条为正常数据,则添加一条加载更多数据
                WsOrderBean moreBean = new WsOrderBean();
                // The state becomes the footer's itemType, and getView picks the footer text from
                // that value.
                moreBean.itemType = state;
                list.add(moreBean);

                notifyDataSetChanged();
            } else if (latestBean.itemType != state) {
                // 如果已经添加了数据为空或错误的BEAN,则替换
                latestBean.itemType = state;
                notifyDataSetChanged();
            }
        } else {
            // 如果关闭的是加载更多
            if (list == null || list.size() <= 0) {
                return;
            }
            WsOrderBean latestBean = list.get(list.size() - 1);
            if (latestBean.itemType == 0) {
                // 如果是正常数据,不做任何修改
                latestBean = null;
            }
            // 删除这条
            if (latestBean != null) {
                list.remove(latestBean);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_ITEM_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Any itemType other than 0 is treated as a footer row.
        WsOrderBean currBean = list.get(position);

        if (currBean.itemType == TYPE_CONTENT) {
            return TYPE_CONTENT;
        }
        return TYPE_LOAD_MORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        ViewHolder viewHolder = null;
        LoadingHolder mLoadingHolder = null;

        // Each branch inflates or reuses its own holder type. ListView hands back a convertView of
        // the same view type, so the tag cast matches.
        switch (getItemViewType(position)) {
            case TYPE_CONTENT:
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    view = inflater.inflate(R.layout.adapter_my_order, null);

                    viewHolder.container = (LinearLayout) view.findViewById(R.id.container);
                    viewHolder.wsName = (TextView) view.findViewById(R.id.tv_ws_name);
                    viewHolder.useState = (TextView) view.findViewById(R.id.tv_use_status);
                    // 预约工位
                    viewHolder.reservation_hop = (TextView) view.findViewById(R.id.tv_reservation_hop);
                    // 预约时间
                    viewHolder.reservation_time = (TextView) view.findViewById(R.id.tv_reservation_time);
                    // 开始结束时间
                    viewHolder.reservation_dur_ime = (TextView) view.findViewById(R.id.tv_reservation_dur_ime);
                    // 订单编号
                    viewHolder.order_no = (TextView) view.findViewById(R.id.tv_order_no);
                    // 支付费用
                    viewHolder.totalCost = (TextView) view.findViewById(R.id.tv_mon);
                    // 维修站图片
                    viewHolder.wsImg = (ImageView) view.findViewById(R.id.iv_order);
                    view.setTag(viewHolder);
                } else {
                    view = convertView;
                    viewHolder = (ViewHolder) view.getTag();
                }

                final WsOrderBean bean = list.get(position);
                viewHolder.wsName.setText(bean.wsName);
                // Runs on every bind, replacing whatever a recycled row showed. The device
                // placeholder is used for empty or failed URLs.
                imageLoader.displayImage(bean.wsImgUrl, viewHolder.wsImg, options);
                viewHolder.reservation_hop.setText("预约工位：" + bean.workTypeName);
                viewHolder.reservation_time.setText("预约时间：" + bean.appointDateTime);
                setOrderUseState(bean, viewHolder);

                // Visibility is set both ways because a recycled row may have hidden the order
                // number.
                if (!TextUtils.isEmpty(bean.orderSn)) {
                    viewHolder.order_no.setVisibility(View.VISIBLE);
                    viewHolder.order_no.setText("订单编号：" + bean.orderSn);
                } else {
                    viewHolder.order_no.setVisibility(View.GONE);
                }

                // totalFee takes priority; only when it is exactly 0 is feeVal shown instead. Both
                // are formatted by MathUtil.decimalFormat with 2 decimals.
                if (bean.totalFee != 0) {
                    viewHolder.totalCost.setText("总计费用：" + "¥" + MathUtil.decimalFormat(bean.totalFee, 2));
                } else {
                    viewHolder.totalCost.setText("总计费用：" + "¥" + MathUtil.decimalFormat(bean.feeVal, 2));
                }

                // Both times must have at least ten characters. If their first ten match, the text
                // is those ten, a space, then each time from index 11 on joined by a dash:
                // "AAAAAAAAAA 09:00" and "AAAAAAAAAA 11:30" give "AAAAAAAAAA 09:00-11:30".
                // Otherwise both full values are joined. Math.min lets a value of exactly ten
                // characters yield an empty suffix instead of throwing.
                String s = bean.beginTime.substring(0, 10);
                String s1 = bean.endTime.substring(0, 10);
                if (s.equals(s1)) {
                    viewHolder.reservation_dur_ime.setText(s + " " + bean.beginTime.substring(Math.min(11, bean.beginTime.length())) + "-" + bean.endTime.substring(Math.min(11, bean.endTime.length())));
                } else {
                    viewHolder.reservation_dur_ime.setText(bean.beginTime + " 至 " + bean.endTime);
                }

                // Listeners are set on each bind so they capture this position's bean.
                setListener(bean, viewHolder);
                break;
            case TYPE_LOAD_MORE:
                if (convertView == null) {
                    mLoadingHolder = new LoadingHolder();
                    view = inflater.inflate(R.layout.item_layout_loading_more, null);
                    mLoadingHolder.loadingTitle = (TextView) view.findViewById(R.id.title);
                    view.setTag(mLoadingHolder);
                } else {
                    view = convertView;
                    mLoadingHolder = (LoadingHolder) view.getTag();
                }

                final WsOrderBean currBean = list.get(position);
                // Footer text follows itemType; any other value keeps the text left on the
                // recycled footer.
                if (currBean.itemType == 1) {
                    mLoadingHolder.loadingTitle.setText("加载中...");
                } else if (currBean.itemType == 2) {
                    mLoadingHolder.loadingTitle.setText("没有更多");
                } else if (currBean.itemType == 3) {
                    mLoadingHolder.loadingTitle.setText("加载失败");
                }
                break;
            default:
                view = convertView;
                break;
        }
        return view;
    }

    /**
     * wsInUse -1 cancelled, 0 awaiting use, 1 in use, 2 awaiting payment, 3 completed. Any other
     * value leaves the text and colour from the recycled row.
     */
    private void setOrderUseState(WsOrderBean dataBean, ViewHolder viewHolder) {
        switch (dataBean.wsInUse) {
            case -1:
                viewHolder.useState.setText("已取消");
                viewHolder.useState.setTextColor(context.getResources().getColor(R.color.black_color));
                break;
            case 0:
                viewHolder.useState.setText("待使用");
                viewHolder.useState.setTextColor(context.getResources().getColor(R.color.golo_yellow));
                break;
            case 1:
                viewHolder.useState.setText("正在使用");
                viewHolder.useState.setTextColor(context.getResources().getColor(R.color.blue_normal));
                break;
            case 2:
                viewHolder.useState.setText("待支付");
                viewHolder.useState.setTextColor(context.getResources().getColor(R.color.black_color));
                break;
            case 3:
                if (dataBean.invoice_state == null) {
                    viewHolder.useState.setText("已完成");
                    viewHolder.useState.setTextColor(context.getResources().getColor(R.color.black_color));
                } else if ("0".equals(dataBean.invoice_state)) {
                    viewHolder.useState.setText("已完成");
                    viewHolder.useState.setTextColor(context.getResources().getColor(R.color.black_color));
                } else {
                    viewHolder.useState.setText("已完成");
                    viewHolder.useState.setTextColor(context.getResources().getColor(R.color.black_color));
                }
                break;
        }
    }

    private class LoadingHolder {
        TextView loadingTitle;
    }

    private class ViewHolder {
        LinearLayout container;
        ImageView wsImg;
        TextView wsName, useState, reservation_hop, reservation_time, reservation_dur_ime, order_no, totalCost;
    }

    /**
     * On tap, the appointment id and station id are saved to SharedPreference, and a bundle is
     * built with name, address, date joined to begin time, and wsInUse. The target then depends on
     * wsInUse. 0 opens MyWsReserveActivity. 1 also stores is_in_service and opens
     * InServiceActivity. 2 opens SettleAccountActivity with payAmount, and 3 opens it in a paid
     * mode. -1 or any other value opens nothing after the saves.
     */
    private void setListener(final WsOrderBean bean, ViewHolder viewHolder) {
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SharedPreference.getInstance().saveString(context, "appointid",
                        String.valueOf(bean.wsAppointId));
                SharedPreference.getInstance().saveString(context, "wsId", bean.wsId);
                Bundle bundle = new Bundle();
                bundle.putString("locationName", bean.wsName);
                bundle.putString("location", bean.address);
                bundle.putString("date", bean.date + " " + bean.beginTime);
                bundle.putString("wsInUse", String.valueOf(bean.wsInUse));
                switch (bean.wsInUse) {
                    case -1://已取消
                        break;
                    case 0://待使用
                        // These app-wide flags are read outside this adapter. States 0 to 2 reset
                        // both to false before opening their screen.
                        MyApplication.getInstance().isPayed = false;
                        MyApplication.getInstance().isInvoiced = false;
                        Intent intent0 = new Intent(context, MyWsReserveActivity.class);
                        intent0.putExtras(bundle);
                        context.startActivity(intent0);
                        break;
                    case 1://使用中
                        SharedPreference.getInstance().saveBoolean(context, "is_in_service", true);
                        MyApplication.getInstance().isPayed = false;
                        MyApplication.getInstance().isInvoiced = false;
                        Intent intent1 = new Intent(context, InServiceActivity.class);
                        intent1.putExtras(bundle);
                        context.startActivity(intent1);
                        break;
                    case 2://待支付
                        MyApplication.getInstance().isPayed = false;
                        MyApplication.getInstance().isInvoiced = false;
                        bundle.putString("signOut", "payAmount");
                        Intent intent2 = new Intent(context, SettleAccountActivity.class);
                        intent2.putExtras(bundle);
                        context.startActivity(intent2);
                        break;
                    case 3://已完成
                        MyApplication.getInstance().isPayed = true;
                        Intent intent3 = new Intent(context, SettleAccountActivity.class);
                        // Any non-empty invoice_state, "0" included, counts as invoiced and sends
                        // havePayed. Otherwise the order id and fee are stored on MyApplication
                        // and goInvoice is sent.
                        if (!TextUtils.isEmpty(bean.invoice_state)) {
                            MyApplication.getInstance().isInvoiced = true;
                            bundle.putString("signOut", "havePayed");
                        } else {
                            MyApplication.getInstance().isInvoiced = false;
                            MyApplication.getInstance().setOrderId(bean.orderId);
                            MyApplication.getInstance().setFeeVal(bean.feeVal);
                            bundle.putString("signOut", "goInvoice");
                        }
                        intent3.putExtras(bundle);
                        context.startActivity(intent3);
                        break;
                }
            }
        });

        viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only booking rows report a delete. Returning true consumes the long press in
                // every case, so it is not also handled as a click.
                if (bean.itemType == 0) {
                    if (wsOrderListener != null) {
                        wsOrderListener.onDelete(bean);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Like the station list, each adapter calls init on the shared loader. The device placeholder
     * covers loading, empty and failed URLs, with memory and disk caching and a
     * FlexibleRoundedBitmapDisplayer.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        imageLoader.init(config);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_device)
                .showImageForEmptyUri(R.drawable.ic_default_device)
                .showImageOnFail(R.drawable.ic_default_device)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FlexibleRoundedBitmapDisplayer(10, 3))
                .build();
    }

    /**
     * Receives the booking that was long-pressed; the adapter removes nothing itself, and
     * removeData can be called afterwards.
     */
    public interface WsOrderListener {
        void onDelete(WsOrderBean bean);
    }

}
