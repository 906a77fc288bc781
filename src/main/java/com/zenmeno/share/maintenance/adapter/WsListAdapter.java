/*
 * Shows repair stations in a ListView. setData fills each station's distance from the app's
 * current location, sorts the stations and copies them into the adapter. getView then binds name,
 * address, distance in km, an image, a row of tool labels and a click that opens the station's
 * page in a web view. The constructor keeps the caller's list as given, while setData always fills
 * a list the adapter holds itself.
 */
package com.zenmeno.share.maintenance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.bean.WsInfo;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.utils.GoloIntentManager;
import com.zenmeno.share.maintenance.utils.MathUtil;
import com.zenmeno.share.maintenance.view.FlexibleRoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 维修站列表
public class WsListAdapter extends BaseAdapter {
    /**
     * Null until given; getCount treats null as empty, but getItem and getView assume a list is
     * present.
     */
    private List<WsInfo> list;
    private Context mContext;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public WsListAdapter(List<WsInfo> list, Context context) {
        super();
        this.list = list;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        initImageLoader();
    }

    /**
     * If the incoming list is the same object as the current one, clearing would empty the source
     * before copying, so a fresh list is used instead. A null or empty argument leaves the adapter
     * empty. sort updates distances and reorders the caller's list itself before it is copied.
     */
    public void setData(List<WsInfo> list) {
        if (this.list == null || this.list == list) {
            this.list = new ArrayList<>();
        }
        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(sort(list));
        }
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_ws_main, null);
            viewHolder.container = (LinearLayout) view.findViewById(R.id.container);
            viewHolder.ivWsImg = (ImageView) view.findViewById(R.id.iv_ws_main_station_img);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_ws_main_station_name);
            viewHolder.tvAddress = (TextView) view.findViewById(R.id.tv_ws_main_station_address);
            viewHolder.tvCity = (TextView) view.findViewById(R.id.tv_ws_distance_city);
            viewHolder.llTools = (LinearLayout) view.findViewById(R.id.ll_tools);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final WsInfo bean = list.get(position);
        viewHolder.tvName.setText(bean.wsName);
        viewHolder.tvAddress.setText(bean.address);
        // Distance is divided by 1000 to get kilometres; for example 2345 becomes 2.345 before
        // MathUtil.round is asked for one decimal place.
        double com = bean.distance / 1000.0;
        viewHolder.tvCity.setText(MathUtil.round(com, 1) + "km");

        // 获取展示维修站图片
        if (!TextUtils.isEmpty(bean.wsImgUrl) && !bean.wsImgUrl.equals(viewHolder.ivWsImg.getTag())) {
            imageLoader.displayImage(bean.wsImgUrl, viewHolder.ivWsImg, options);
            viewHolder.ivWsImg.setTag(bean.wsImgUrl);
        } else if (TextUtils.isEmpty(bean.wsImgUrl)) {
            imageLoader.displayImage(bean.wsImgUrl, viewHolder.ivWsImg, options);
            viewHolder.ivWsImg.setTag(null);
        }

        setWsTools(bean, viewHolder);
        // Set on every bind so the click uses this position's bean, not the one a recycled row was
        // first built for.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The page address is HttpConstant.MAINU_TEST plus the intro path, with the
                // station's wpId as the id parameter. The whole WsInfo goes along with the title.
                String url = HttpConstant.MAINU_TEST + "wjf_html/intro.html?id=" + bean.wpId;
                WebViewEntity webViewEntity = new WebViewEntity();
                webViewEntity.setUrl(url);
                webViewEntity.setTitle(bean.wsName);
                webViewEntity.setMsb(bean);
                GoloIntentManager.startWsWebView(mContext, webViewEntity);
            }
        });
        return view;
    }

    class ViewHolder {
        LinearLayout container;
        ImageView ivWsImg;
        TextView tvName, tvAddress, tvCity;
        LinearLayout llTools;
    }

    /**
     * Tool labels are rebuilt as TextViews on every bind, and removeAllViews drops the labels left
     * by a recycled row. A null or empty tools array hides the container instead.
     */
    private void setWsTools(WsInfo dataBean, ViewHolder viewHolder) {
        if (dataBean.tools != null && dataBean.tools.length > 0) {
            viewHolder.llTools.setVisibility(View.VISIBLE);
            viewHolder.llTools.removeAllViews();
            for (String name : dataBean.tools) {
                TextView mWsToolsView = new TextView(mContext);
                LinearLayout.LayoutParams mWsToolsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins here are in pixels, while setTextSize(12) is in scaled pixels.
                mWsToolsParams.setMargins(10, 0, 10, 0);
                mWsToolsView.setLayoutParams(mWsToolsParams);
                mWsToolsView.setText(name);
                mWsToolsView.setTextColor(mContext.getResources().getColor(R.color.white));
                mWsToolsView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_shape_red));
                mWsToolsView.setTextSize(12);
                mWsToolsView.setGravity(Gravity.CENTER);
                viewHolder.llTools.addView(mWsToolsView);
            }
        } else {
            viewHolder.llTools.setVisibility(View.GONE);
        }

    }

    /**
     * Works in place and returns the same list object. Distances are recomputed from
     * MyApplication's coordinates only when both latitude and longitude are non-zero; otherwise
     * each bean keeps its old distance. The order then follows WsInfo's own natural ordering.
     */
    private List<WsInfo> sort(List<WsInfo> list) {
        if (list == null) {
            return new ArrayList<>();
        }

        for (WsInfo bean : list) {
            if (MyApplication.latitude != 0 && MyApplication.longitude != 0) {
                bean.distance = MathUtil.getDistance(bean.wsLatitude, bean.wsLongitude, MyApplication.latitude, MyApplication.longitude);
            }
        }

        if (list.size() > 0) {
            Collections.sort(list);
        }

        return list;
    }

    /**
     * Runs from the constructor, so each new adapter calls init on the shared ImageLoader with a
     * default configuration. One station placeholder covers loading, empty URL and failure, with
     * memory and disk caching.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mContext);
        imageLoader.init(config);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_ws_station)
                .showImageForEmptyUri(R.drawable.ic_default_ws_station)
                .showImageOnFail(R.drawable.ic_default_ws_station)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FlexibleRoundedBitmapDisplayer(10, 3))
                .build();

    }
}
