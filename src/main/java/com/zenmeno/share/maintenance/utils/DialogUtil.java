/*
 * Builds and shows the app's modal dialogs as static helpers. Each method inflates a layout, wires
 * click handlers onto its views, builds a CommonDialog or BottomDialog and shows it. The
 * CommonDialog methods also return the dialog, so the caller can close it later. Choices go back
 * through the small listener interfaces declared at the top, and most handlers dismiss the dialog
 * before calling the listener. The two shared-device selectors sort the cast rules taken from a
 * ShareDeviceInfo, and the duration one also groups them by time type onto a linked pair of
 * wheels. Other dialogs cover a generic tip, an agreement that must be ticked before confirming, a
 * loading tip, a picture-source choice and a help menu that opens other screens.
 */
package com.zenmeno.share.maintenance.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.BaseWebActivity;
import com.zenmeno.share.maintenance.activity.DeviceErrorActivity;
import com.zenmeno.share.maintenance.activity.ShareDevice.adapter.CastDurationWheelAdapter;
import com.zenmeno.share.maintenance.activity.ShareDevice.adapter.CastRuleWheelAdapter;
import com.zenmeno.share.maintenance.activity.StationCommonProblemActivity;
import com.zenmeno.share.maintenance.activity.StationOperateGuideActivity;
import com.zenmeno.share.maintenance.bean.device.ShareDeviceCastRule;
import com.zenmeno.share.maintenance.bean.device.ShareDeviceInfo;
import com.zenmeno.share.maintenance.widget.BottomDialog;
import com.zenmeno.share.maintenance.widget.CommonDialog;
import com.zenmeno.share.maintenance.widget.wheel.OnWheelChangedListener;
import com.zenmeno.share.maintenance.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DialogUtil {
    /**
     * Two-choice callback: showPicSelect calls optionOne for the photograph button and optionTwo
     * for the local-photos button.
     */
    public interface DialogListener2 {
        void optionOne();
        void optionTwo();
        void cancel();
    }

    /**
     * Receives the ShareDeviceCastRule under the member wheel when either shared-device select
     * dialog is confirmed.
     */
    public  interface DialogListener4 {
        void confirm(Object rule);
        void cancel();
    }

    /**
     * Receives 1 when the duration option was chosen and 2 for the times option, from
     * showSharedDeviceUseTypeDialog.
     */
    public  interface DialogListener3 {
        void confirm(int type);
        void cancel();
    }

    public interface DialogListener{
        void confirm();
        void cancel();
    }

    /**
     * Invoked by the help sheet's call row, before that sheet is dismissed.
     */
    public interface CallPhoneListener{
        void phoneCallBack();
    }
    /**
     * Generic two-button tip. A blank confirm or cancel text keeps the layout's own label,
     * cancelTouchOut is passed straight to the builder, and only the confirm button reaches the
     * listener.
     */
    public static CommonDialog showDialog(Context context, String message, String confirm, String cancel, boolean cancelTouchOut, DialogListener listener){

        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_common_tip, null);
        TextView tvTipContent = view.findViewById(R.id.tv_tip_content);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tip_confirm);
        TextView tvCancel = (TextView) view.findViewById(R.id.tip_cancel);
        tvTipContent.setText(message);
        if(!TextUtils.isEmpty(confirm)) {
            tvConfirm.setText(confirm);
        }
        if(!TextUtils.isEmpty(cancel)) {
            tvCancel.setText(cancel);
        }
        // The dialog is built before any click handler is attached, because each handler captures
        // it in order to dismiss it.
        CommonDialog dialog = builder
                .cancelTouchOut(cancelTouchOut)
                .view(view)
                .style(R.style.common_dialog)
                .build();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener may be null; confirm then just closes the dialog.
                if(null != listener){
                    listener.confirm();
                }
            }
        });
        // Cancel only closes the dialog; listener.cancel is not invoked.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Agreement dialog: the checkbox's selected state alone drives both the confirm button's look
     * and whether confirm does anything.
     */
    public static CommonDialog showOperatingProtocolDialog(Context context, DialogListener listener){
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_operating_protocol, null);
        ImageView checkbox = view.findViewById(R.id.iv_checkbox);
        TextView tvUserProtocol = view.findViewById(R.id.tv_user_protocol);
        TextView confirm = view.findViewById(R.id.confirm);
        tvUserProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Starts unticked, so confirm stays inert until the first tap on the checkbox.
        checkbox.setSelected(false);

        CommonDialog dialog = builder
                .cancelTouchOut(true)
                .view(view)
                .style(R.style.common_dialog)
                .build();

        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the tick and swaps the confirm background to match: gray while unticked,
                // the normal button selector while ticked.
                if(checkbox.isSelected()){
                    checkbox.setSelected(false);
                    confirm.setBackground(context.getResources().getDrawable(R.drawable.bg_shape_gray));
                }else{
                    checkbox.setSelected(true);
                    confirm.setBackground(context.getResources().getDrawable(R.drawable.bg_selector_btn));
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while unticked is ignored and the dialog stays open.
                if(checkbox.isSelected()){
                    dialog.dismiss();
                    if(null != listener){
                        listener.confirm();
                    }
                }
            }
        });
        tvUserProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                String url;
                // Picks the agreement page by exact language string: zh-cn and ko-kr have their
                // own pages, and any other string falls back to the en_us page.
                if(LanguageUtils.getlanguage().equals("zh-cn")){
                    url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/protocol/index.html";
                }else if(LanguageUtils.getlanguage().equals("ko-kr")){
                    url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/protocol/index_ko_kr.html";
                }else {
                    url = com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "wjf_html/static/protocol/index_en_us.html";
                }
                Bundle bundle = new Bundle();
                bundle.putString("web_view_title", "免责协议书");
                bundle.putString("web_view_url", url);
                intent.putExtras(bundle);
                intent.setClass(context, BaseWebActivity.class);
                context.startActivity(intent);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Single-button notice; the confirm tap closes it and then calls the listener if one was
     * given.
     */
    public static CommonDialog showTimeReservedDialog(Context context, DialogListener listener){

        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_time_reserved, null);
        TextView tvConfirm = view.findViewById(R.id.confirm);
        CommonDialog dialog = builder
                .cancelTouchOut(true)
                .view(view)
                .style(R.style.common_dialog)
                .build();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(null != listener){
                    listener.confirm();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Bottom-sheet help menu that returns nothing, so the caller cannot close it from code; the
     * frame and every row close it.
     */
    public static void showHelpDialog(Context context, CallPhoneListener listener){
        View view = LayoutInflater.from(context).inflate(R.layout.pop_window_cs_help, null);
        RelativeLayout rlFrame = view.findViewById(R.id.frame);
        RelativeLayout rlOperateInstruction = view.findViewById(R.id.rl_operate_instruction);
        RelativeLayout rlErrorDevice = view.findViewById(R.id.rl_error_device);
        RelativeLayout rlCommonQuestion = view.findViewById(R.id.rl_common_question);
        RelativeLayout rlCallCs = view.findViewById(R.id.rl_call_cs);

        BottomDialog dialog = new BottomDialog
                .Builder(context)
                .setCanCancel(true)
                .setContentView(view)
                .build();

        // A tap on the outer frame only closes the sheet.
        rlFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each navigation row closes the sheet, sets MyApplication.isSearch to false, saves an
        // empty searchWsKeyword and only then opens its screen. The error-device and
        // common-question rows repeat the same reset, so any change to it must be made in all
        // three.
        rlOperateInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyApplication.isSearch = false;
                SharedPreference.getInstance().saveString(context, "searchWsKeyword", "");
                Intent intent = new Intent(context, StationOperateGuideActivity.class);
                context.startActivity(intent);
            }
        });

        rlErrorDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyApplication.isSearch = false;
                SharedPreference.getInstance().saveString(context, "searchWsKeyword", "");
                Intent intent = new Intent(context, DeviceErrorActivity.class);
                context.startActivity(intent);
            }
        });

        rlCommonQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyApplication.isSearch = false;
                SharedPreference.getInstance().saveString(context, "searchWsKeyword", "");
                Intent intent = new Intent(context, StationCommonProblemActivity.class);
                context.startActivity(intent);
            }
        });

        rlCallCs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so callers must pass one; it runs
                // before the sheet is dismissed.
                listener.phoneCallBack();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Bottom-sheet picture-source chooser; the frame and the cancel button both close it without
     * touching the listener.
     */
    public static void showPicSelect(Context context, DialogListener2 listener){
        View view = LayoutInflater.from(context).inflate(R.layout.activity_select_pic, null);
        RelativeLayout rlFrame = view.findViewById(R.id.frame);
        TextView btnPhotograph = view.findViewById(R.id.photograph_btn2);
        TextView btnLocalPhotos = view.findViewById(R.id.localPhotos_btn2);
        TextView btnCancel = view.findViewById(R.id.cancel_btn2);

        BottomDialog dialog = new BottomDialog
                .Builder(context)
                .setCanCancel(true)
                .setContentView(view)
                .build();


        rlFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //选择图片,可重写方法
        btnLocalPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(null != listener){
                    listener.optionTwo();
                }

            }
        });
        //拍照按钮,可重写拍照方法
        btnPhotograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(null != listener){
                    listener.optionOne();
                }
            }
        });


        dialog.show();
    }

    /**
     * Tip for a door left open too long, with overTime shown inside the
     * tip_user_close_door_overtime text; the lint suppression covers the format call below.
     */
    @SuppressLint("StringFormatInvalid")
    public static CommonDialog showOverTimeCloseDoorDialog(Context context, long overTime, DialogListener listener){

        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_close_door_over_time, null);
        TextView tvTipContent = view.findViewById(R.id.tv_tip_content);
        TextView tvConfirm = (TextView) view.findViewById(R.id.confirm);
        // overTime is passed in as a String, so a value of 5 fills the placeholder as "5".
        tvTipContent.setText(String.format(context.getResources().getString(R.string.tip_user_close_door_overtime), String.valueOf(overTime)));
        // cancelTouchOut is false here, unlike most dialogs in this class.
        CommonDialog dialog = builder
                .cancelTouchOut(false)
                .view(view)
                .style(R.style.common_dialog)
                .build();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(null != listener){
                    listener.confirm();
                }
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Loading tip with no buttons or listeners, so the caller must keep the returned dialog and
     * dismiss it itself.
     */
    public static CommonDialog showLoadingDialog(Context context, String tip){

        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_loading, null);
        TextView tvTip = view.findViewById(R.id.message);
        // A null or empty tip hides the message view instead of showing a blank line.
        if(!TextUtils.isEmpty(tip)) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(tip);
        }else {
            tvTip.setVisibility(View.GONE);
        }
        // Width and height both come from dp_86, and the loading_dialog style is used instead of
        // common_dialog.
        CommonDialog dialog = builder
                .cancelTouchOut(false)
                .view(view)
                .heightDimenRes(R.dimen.dp_86)
                .widthDimenRes(R.dimen.dp_86)
                .style(R.style.loading_dialog)
                .build();

        dialog.show();
        return dialog;
    }

    /**
     * Choice between duration and times use: the two image views act as a radio pair with exactly
     * one selected, starting on duration.
     */
    public static CommonDialog showSharedDeviceUseTypeDialog(Context context, DialogListener3 listener){
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_shared_device_use_type, null);
        ImageView ivDuration = view.findViewById(R.id.iv_duration_selected);
        ImageView ivTime = view.findViewById(R.id.iv_time_selected);
        TextView tvConfirm = view.findViewById(R.id.tip_confirm);
        TextView tvCancel = view.findViewById(R.id.tip_cancel);
        ivDuration.setSelected(true);
        ivTime.setSelected(false);

        // Each tap sets both states explicitly, so tapping the option that is already selected
        // keeps it selected instead of toggling it off.
        ivDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivDuration.setSelected(true);
                ivTime.setSelected(false);
            }
        });
        ivTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivDuration.setSelected(false);
                ivTime.setSelected(true);
            }
        });

        CommonDialog dialog = builder
                .cancelTouchOut(true)
                .view(view)
                .style(R.style.common_dialog)
                .build();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(null != listener){
                    // 1: duration selected, 2: times selected
                    int type;
                    if(ivDuration.isSelected()){
                        type = 1;
                    } else {
                        type = 2;
                    }
                    listener.confirm(type);
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Two linked wheels for the rules from info.getCrMap().getListShi(): the group wheel lists
     * time types and the member wheel lists the rules of the selected type.
     */
    public static CommonDialog showSharedDeviceDurationSelectDialog(Context context, ShareDeviceInfo info, DialogListener4 listener){
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_shared_device_use_duration_select, null);
        WheelView wheelGroup= (WheelView) view.findViewById(R.id.group);
        WheelView wheelMember = (WheelView) view.findViewById(R.id.member);
        TextView tvConfirm = view.findViewById(R.id.tip_confirm);
        TextView tvCancel = view.findViewById(R.id.tip_cancel);

        wheelGroup.setCyclic(false);
        wheelGroup.setVisibleItems(3);
        wheelMember.setCyclic(false);
        wheelMember.setVisibleItems(3);
        List<Integer> mGroupItems = new ArrayList<>();
        // mMemberItems is the one list that both the member adapter and the confirm handler read,
        // so it must always hold the group currently shown.
        List<ShareDeviceCastRule> mMemberItems = new ArrayList<>();

        // Maps each time type to its rules, kept in the sorted order.
        HashMap<Integer, List<ShareDeviceCastRule>> ruleHashMap = new HashMap<>();
        List<ShareDeviceCastRule> list = info.getCrMap().getListShi();

        //排序
        Collections.sort(list, new Comparator<ShareDeviceCastRule>() {
            @Override
            public int compare(ShareDeviceCastRule o1, ShareDeviceCastRule o2) {
                // Orders by timeType descending, then by longTime ascending, and equal objects
                // return 0 at once. The list from getListShi is sorted in place.
                if(o1.equals(o2)){
                    return 0;
                }
                if((o1.getTimeType()-o2.getTimeType()) != 0){
                    return o2.getTimeType()-o1.getTimeType();
                }
                return o1.getLongTime().compareTo(o2.getLongTime());
            }
        });

        //分组
        if(null != list && !list.isEmpty()){
            // Rules are appended in sorted order, so each group's list keeps longTime ascending.
            // The descending type order is lost once the keys go through the HashMap.
            for(int i = 0; i < list.size(); i++){
                if(ruleHashMap.containsKey(list.get(i).getTimeType())){
                    ruleHashMap.get(list.get(i).getTimeType()).add(list.get(i));
                }else{
                    List<ShareDeviceCastRule> tempList = new ArrayList<>();
                    tempList.add(list.get(i));
                    ruleHashMap.put(list.get(i).getTimeType(), tempList);
                }
            }
        }
        // HashMap key order is unspecified, hence the explicit ascending sort of the keys below.
        // For example, rules (type 2, 30), (type 1, 60) and (type 1, 15) sort to (2,30), (1,15),
        // (1,60) and group to {1:[15,60], 2:[30]}. The group wheel then shows 1 before 2 and opens
        // on type 1 with 15 above 60.
        mGroupItems.addAll(ruleHashMap.keySet());
        //组排序
        Collections.sort(mGroupItems, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1-o2;
            }
        });
        wheelGroup.setAdapter(new CastDurationWheelAdapter(context, mGroupItems));
        // Starts on the first, smallest time type, and the member wheel is filled with that
        // group's rules to match.
        wheelGroup.setCurrentItem(0);
        mMemberItems.addAll(ruleHashMap.get(mGroupItems.get(0)));
        wheelMember.setAdapter(new CastRuleWheelAdapter(context, mMemberItems));
        wheelGroup.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The shared list is cleared and refilled rather than replaced, because the
                // confirm handler captured it. addAll copies the entries, so clearing never
                // empties the grouped lists in ruleHashMap.
                mMemberItems.clear();
                mMemberItems.addAll(ruleHashMap.get(mGroupItems.get(newValue)));
                CastRuleWheelAdapter shiMemberWheelAdapter = new CastRuleWheelAdapter(context, mMemberItems);
                wheelMember.setAdapter(shiMemberWheelAdapter);
            }
        });


        CommonDialog dialog = builder
                .cancelTouchOut(true)
                .view(view)
                .style(R.style.common_dialog)
                .build();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(null != listener){
                    // Reads the rule at the member wheel's current position in mMemberItems, which
                    // holds the group currently shown.
                    listener.confirm(mMemberItems.get(wheelMember.getCurrentItem()));
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Single wheel over the count-based rules from getListCi, sorted without grouping. That same
     * list is sorted in place, backs the adapter and serves the confirm lookup.
     */
    public static CommonDialog showSharedDeviceTimesSelectDialog(Context context, ShareDeviceInfo info, DialogListener4 listener){
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_shared_device_times_select, null);
        WheelView wheelMember = (WheelView) view.findViewById(R.id.member);
        TextView tvConfirm = view.findViewById(R.id.tip_confirm);
        TextView tvCancel = view.findViewById(R.id.tip_cancel);

        wheelMember.setCyclic(false);
        wheelMember.setVisibleItems(3);
        List<ShareDeviceCastRule> list = info.getCrMap().getListCi();
        //排序
        Collections.sort(list, new Comparator<ShareDeviceCastRule>() {
            @Override
            public int compare(ShareDeviceCastRule o1, ShareDeviceCastRule o2) {
                // Same ordering as the duration dialog: timeType descending, then longTime
                // ascending.
                if(o1.equals(o2)){
                    return 0;
                }
                if((o1.getTimeType()-o2.getTimeType()) != 0){
                    return o2.getTimeType()-o1.getTimeType();
                }
                return o1.getLongTime().compareTo(o2.getLongTime());
            }
        });

        wheelMember.setAdapter(new CastRuleWheelAdapter(context, list));


        CommonDialog dialog = builder
                .cancelTouchOut(true)
                .view(view)
                .style(R.style.common_dialog)
                .build();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(null != listener){
                    // The wheel's current index maps straight into the sorted list, because the
                    // adapter was built on that same list.
                    listener.confirm(list.get(wheelMember.getCurrentItem()));
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
