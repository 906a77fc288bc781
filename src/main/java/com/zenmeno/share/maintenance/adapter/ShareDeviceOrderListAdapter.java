/*
 * Feeds a ListView with share-device orders plus an optional footer row that reports paging state.
 * One bean list holds both: beans whose itemType is 0 are orders, and a trailing bean with another
 * itemType is the footer. addData drops that footer before appending a page, setLoadMoreState
 * adds, retypes or removes it, and getView picks the order layout or the footer layout for each
 * row through getItemViewType. The universal image loader singleton is initialised in the
 * constructor, and each order image is drawn with the options built there.
 */
package com.zenmeno.share.maintenance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.ShareDeviceOrderBean;
import com.zenmeno.share.maintenance.view.FlexibleRoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShareDeviceOrderListAdapter extends BaseAdapter {
    /**
     * Item type of an order bean and also the view type of its row; any bean whose itemType
     * differs from this value is treated as the footer.
     */
    private static final int TYPE_CONTENT = 0;
    /**
     * View type shared by every footer bean, whatever itemType (1, 2 or 3) it carries, so one
     * footer layout serves the loading, no-more and failed states.
     */
    private static final int TYPE_LOAD_MORE = 1;
    /**
     * Returned by getViewTypeCount; ListView requires view types in the range 0 to count - 1, and
     * getItemViewType only returns 0 or 1.
     */
    private static final int TYPE_ITEM_COUNT = 2;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stored by reference from the constructor, so changes made here show up in the caller's list
     * and the reverse; it may be null until clearData or addData creates one.
     */
    private List<ShareDeviceOrderBean> list;
    private ShareDeviceOrderListener listener;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public void setShareDeviceOrderListener(ShareDeviceOrderListener listener) {
        this.listener = listener;
    }

    public ShareDeviceOrderListAdapter(Context context, List<ShareDeviceOrderBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        // initImageLoader reads the context field, so it has to run after that field is assigned
        // above.
        initImageLoader();
    }

    /**
     * 清除数据
     */
    public void clearData() {
        // A null list is replaced by an empty one so later adds have a list to fill; the footer
        // row, if any, is cleared along with the orders.
        if (list == null) {
            list = new ArrayList<ShareDeviceOrderBean>();
        }
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * 添加订单数据
     *
     * @param data
     */
    public void addData(List<ShareDeviceOrderBean> data) {
        if (list == null) {
            list = new ArrayList<ShareDeviceOrderBean>();
        }
        // Null or empty pages change nothing and trigger no refresh, so an existing footer stays
        // in place.
        if (data != null && data.size() > 0) {
            if (list.size() > 0) {
                // Example: [order A, order B, footer(1)] plus [C, D] becomes [A, B, C, D]; a
                // footer has to be added again through setLoadMoreState if one is wanted.
                ShareDeviceOrderBean temp = list.get(list.size() - 1);
                if (temp.itemType != TYPE_CONTENT) {
                    list.remove(temp);
                }

            }
            list.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 移除某项订单数据
     *
     * @param deviceOrderBean 订单
     */
    public void removeData(ShareDeviceOrderBean deviceOrderBean) {
        if (list != null && list.size() > 0) {
            // Removes the first element equal to the given bean under its equals method, and
            // refreshes even when nothing matched.
            list.remove(deviceOrderBean);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置加载状态
     *
     * @param visible     是否显示
     * @param contentType 内容类型
     */
    public void setLoadMoreState(boolean visible, int contentType) {
        // contentType becomes the footer's itemType, which getView renders as 1 loading, 2 no more
        // and 3 load failed.
        if (visible) {
            // On a null or empty list no footer is added, so an empty list never shows a footer
            // row.
            if (list != null && list.size() > 0) {
                ShareDeviceOrderBean temp = list.get(list.size() - 1);
                // Last row is an order: a fresh bean carrying only contentType is appended as the
                // footer.
                if (temp.itemType == TYPE_CONTENT) {
                    ShareDeviceOrderBean bean = new ShareDeviceOrderBean();
                    bean.itemType = contentType;
                    list.add(bean);
                    notifyDataSetChanged();
                } else {
                    // If the footer already shows this state, return early to skip a redundant
                    // refresh; otherwise retype it in place, e.g. from 1 loading to 3 failed.
                    if (temp.itemType == contentType) return;
                    temp.itemType = contentType;
                    notifyDataSetChanged();
                }
            }
        } else {
            // Hiding removes a trailing footer only; a list ending with an order is left untouched
            // and not refreshed.
            if (list != null && list.size() > 0) {
                ShareDeviceOrderBean temp = list.get(list.size() - 1);
                if (temp.itemType != TYPE_CONTENT) {
                    list.remove(temp);
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so ListView asks the position-based methods below for no
        // rows at all.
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
    public int getItemViewType(int position) {
        // Every non-zero itemType collapses to TYPE_LOAD_MORE, so a recycled convertView handed to
        // getView always matches the layout of its type.
        if (list.get(position).itemType == TYPE_CONTENT) {
            return TYPE_CONTENT;
        } else {
            return TYPE_LOAD_MORE;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_ITEM_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_CONTENT:
                // Holder pattern: the child views are looked up once per inflated row and kept as
                // its tag, then reused when ListView recycles the row.
                final ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.adapter_equipment_order, null);
                    holder.container = (LinearLayout) convertView.findViewById(R.id.container);
                    holder.toolName = (TextView) convertView.findViewById(R.id.tv_ws_name);
                    holder.useState = (TextView) convertView.findViewById(R.id.tv_use_status);
                    holder.deviceImg = (ImageView) convertView.findViewById(R.id.iv_order);
                    holder.orderNum = (TextView) convertView.findViewById(R.id.tv_order_type);
                    holder.orderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
                    holder.orderDuration = (TextView) convertView.findViewById(R.id.tv_time_of_purchase);
                    holder.orderFee = (TextView) convertView.findViewById(R.id.tv_order_money);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final ShareDeviceOrderBean orderBean = list.get(position);
                holder.toolName.setText(orderBean.getDeviceName());
                // Uses the shared options, so a missing URL or a failed load shows the default
                // device drawable.
                imageLoader.displayImage(orderBean.deviceUrl, holder.deviceImg, options);
                //设备类型
                if (orderBean.getType() == 1) {
                    // Type 1 is labelled as by times; every other type value gets the per-hour
                    // label.
                    holder.orderNum.setText(context.getString(R.string.order_type) + context.getString(R.string.by_times));
                } else {
                    holder.orderNum.setText(context.getString(R.string.order_type) + context.getString(R.string.device_cast_hour));
                }
                //订单状态：-1取消，0未支付，1已支付，3退款申请中，4退款已退
                switch (orderBean.getPayStatus()) {
                    case -1:
                        holder.useState.setText(R.string.order_cancle);
                        break;
                    case 0:
                        holder.useState.setText(R.string.unfinished);
                        break;
                    case 1:
                        holder.useState.setText(R.string.order_complete);
                        break;
                    case 3:
                        holder.useState.setText(R.string.order_refunding);
                        break;
                    case 4:
                        holder.useState.setText(R.string.order_refund);
                        break;
                    // Pay status 2 and any unlisted value land here; the text is cleared so a
                    // recycled row does not keep the previous order's status.
                    default:
                        holder.useState.setText("");
                        break;
                }
                //下单时间
                holder.orderTime.setText(orderBean.getCreateTime());
                //购买时长
                StringBuilder builder = new StringBuilder();
                // Example: longTime 2 with timeType 2 gives the purchase label, then "2 ", then
                // the day string; a timeType outside 1 to 4 leaves just the number and a trailing
                // space.
                builder.append(context.getString(R.string.purchase)).append(orderBean.getLongTime()).append(" ");
                // timeType 1 to 4 selects the hour, day, month or year unit string.
                switch (orderBean.getTimeType()) {
                    case 1:
                        if (orderBean.getLongTime().compareTo(new BigDecimal(1)) > 0) {
                            builder.append(context.getString(R.string.hour));
                        } else {
                            builder.append(context.getString(R.string.hour));
                        }
                        break;
                    case 2:
                        if (orderBean.getLongTime().compareTo(new BigDecimal(1)) > 0) {
                            builder.append(context.getString(R.string.day));
                        } else {
                            builder.append(context.getString(R.string.day));
                        }
                        break;
                    case 3:
                        if (orderBean.getLongTime().compareTo(new BigDecimal(1)) > 0) {
                            builder.append(context.getString(R.string.month));
                        } else {
                            builder.append(context.getString(R.string.month));
                        }
                        break;
                    case 4:
                        if (orderBean.getLongTime().compareTo(new BigDecimal(1)) > 0) {
                            builder.append(context.getString(R.string.year));
                        } else {
                            builder.append(context.getString(R.string.year));
                        }
                        break;
                    default:
                        break;
                }
                holder.orderDuration.setText(builder.toString());
                //订单金额 ：0人民币 1欧元 2美元 3卢布 4日元
                StringBuilder feeBuilder = new StringBuilder();
                // Example: price 12.5 with currencyType 2 gives the total-cost label, "12.5", a
                // space and the dollar string; yuan (0) and yen (4) are appended with no space,
                // and any other type leaves the bare amount.
                feeBuilder.append(context.getString(R.string.total_cost)).append(orderBean.getPrice());
                switch (orderBean.getCurrencyType()) {
                    case 0:
                        feeBuilder.append(context.getString(R.string.ren_min_bi));
                        break;
                    case 1:
                        feeBuilder.append(" ").append(context.getString(R.string.eur));
                        break;
                    case 2:
                        feeBuilder.append(" ").append(context.getString(R.string.dollar));
                        break;
                    case 3:
                        feeBuilder.append(" ").append(context.getString(R.string.ruble));
                        break;
                    case 4:
                        feeBuilder.append(context.getString(R.string.ri_yuan));
                        break;
                    default:
                        break;
                }
                holder.orderFee.setText(feeBuilder.toString());
                break;
            case TYPE_LOAD_MORE:
                LoadingHolder loadingHolder;
                if (convertView == null) {
                    loadingHolder = new LoadingHolder();
                    convertView = inflater.inflate(R.layout.item_layout_loading_more, null);
                    loadingHolder.loadingTitle = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(loadingHolder);
                } else {
                    loadingHolder = (LoadingHolder) convertView.getTag();
                }

                ShareDeviceOrderBean tempBean = list.get(position);
                // Only these three itemType values get a title; setLoadMoreState stores the
                // caller's contentType here unchanged.
                if (tempBean.itemType == 1) {
                    loadingHolder.loadingTitle.setText("加载中...");
                } else if (tempBean.itemType == 2) {
                    loadingHolder.loadingTitle.setText("没有更多");
                } else if (tempBean.itemType == 3) {
                    loadingHolder.loadingTitle.setText("加载失败");
                }
                break;
        }
        return convertView;
    }

    private void initImageLoader() {
        // ImageLoader is a process-wide singleton, so the loader and the configuration passed to
        // init are shared with other code that calls getInstance.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
        imageLoader.init(configuration);
        // The default device drawable covers loading, empty URI and failure; bitmaps are cached in
        // memory and on disk, EXIF orientation is applied, and FlexibleRoundedBitmapDisplayer with
        // arguments 10 and 3 draws them.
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
     * Cached child views of an order row, stored as the row view's tag.
     */
    private class ViewHolder {
        LinearLayout container;
        TextView toolName;//工具名称
        TextView useState;//使用状态
        ImageView deviceImg;//工具图片
        TextView orderNum;//订单类型
        TextView orderTime;//订单时间
        TextView orderDuration;//购买时间
        TextView orderFee;//订单金额
    }

    /**
     * Cached title view of a footer row, stored as its tag so recycled footers skip the lookup.
     */
    private class LoadingHolder {
        TextView loadingTitle;
    }

    /**
     * Callback type stored by setShareDeviceOrderListener; its one method receives an order bean.
     */
    public interface ShareDeviceOrderListener {
        void onDelete(ShareDeviceOrderBean orderBean);
    }
}
