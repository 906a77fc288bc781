/*
 * Binds device return entries to an AbsListView row: the tool name and an image loaded through
 * Universal Image Loader. convert stores the row's image view in a field, and showDeviceImg then
 * loads into it, so each image call applies to the row that is being bound at that moment.
 */
package com.zenmeno.share.maintenance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.DeviceReturnStateBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class DeviceGiveBackStationAdapter extends CommonAdapter<DeviceReturnStateBean.DataBean>  {
    private TextView tv_device_name;
    private TextView tv_device_state;
    private Context context;
    /**
     * Set again for every row in convert just before showDeviceImg reads it; it is meaningful only
     * during that call.
     */
    private ImageView ivLostDevice;

    public DeviceGiveBackStationAdapter(Context context, int layoutId, List<DeviceReturnStateBean.DataBean> data) {
        super(context, layoutId, data);
    }
    @Override
    protected void convert(ViewHolder holder, DeviceReturnStateBean.DataBean item, int position) {
        holder.setText(R.id.tv_device_name,item.getTool_name());
        // The view must be stored before showDeviceImg runs, because that method reads this field
        // rather than a parameter.
        ivLostDevice = holder.getView(R.id.iv_lost_device);
        showDeviceImg(item.getImg_url());
    }

    private void showDeviceImg(String url) {
        // An empty or null url skips the image call; the view is reset to the default drawable.
        if (!TextUtils.isEmpty(url)){
            // The same default drawable is used while loading, for an empty URI and on a failed
            // load, and results are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_device)          // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.ic_default_device)  // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.ic_default_device)       // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)                   // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .build();
            ImageLoader.getInstance().displayImage(url, ivLostDevice, options);
        } else {
            // Cancelling first stops a load started earlier for this reused row view from later
            // replacing the default image.
            ImageLoader.getInstance().cancelDisplayTask(ivLostDevice);
            ivLostDevice.setImageResource(R.drawable.ic_default_device);
        }
    }
}
