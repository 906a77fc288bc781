/*
 * Serializable carrier of the parameters for a web-view screen: its URL and title, car, report and
 * post ids, related order, workshop and appointment objects, and display flags. It has no logic
 * beyond field access. A caller fills it through the setters and passes it whole, for example as
 * an intent extra, and the receiving screen reads it back through the getters. Because it is
 * serialized, each non-null nested object must itself be Serializable, or serialization fails.
 */
package com.zenmeno.share.maintenance.activity;

import com.zenmeno.share.maintenance.bean.UserAppointStateBean;
import com.zenmeno.share.maintenance.bean.WsInfo;
import com.zenmeno.share.maintenance.bean.WsOrderInfo;

import java.io.Serializable;

public class WebViewEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across class changes for as
     * long as this value stays the same.
     */
    private static final long serialVersionUID = 2378276907584299280L;
    private String url;
    private String title;
    private String car_id;
    private String serial_no;
    private String reMark;//备注
    private String hongbao_price;//红包金额
    /**
     * These three strings start empty, so their getters return "" rather than null when they were
     * never set.
     */
    private String report_id = "";
    private String examination_time = "";
    private String car_plate_num = "";
    /**
     * The three nested objects are serialized along with this entity.
     */
    private WsInfo msb;//维修信息
    private WsOrderInfo order;//工单信息
    private UserAppointStateBean appointState;//预约信息

    private String post_id;
    private boolean isFavorite;// 文章是否收藏，如果收藏了就传TRUE
    private int score;
    private int diag_report_type;

    private boolean isShare;// 是否分享当前页面

    /**
     * Starts false; unlike most flags here, it has an explicit initializer.
     */
    private boolean beShared = false;//是否体验分享
    private boolean isZoom;//是否放大显示

    public boolean isZoom() {
        return isZoom;
    }

    public void setIsZoom(boolean isZoom) {
        this.isZoom = isZoom;
    }
    public String getHongbao_price() {
        return hongbao_price;
    }

    public void setHongbao_price(String hongbao_price) {
        this.hongbao_price = hongbao_price;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean isShare) {
        this.isShare = isShare;
    }

    /**
     * Declared between the accessors and defaults to false, like every other boolean here except
     * canGoBack.
     */
    private boolean showActivate;// 是否显示激活界面

    public boolean isShowActivate() {
        return showActivate;
    }

    public void setShowActivate(boolean showActivate) {
        this.showActivate = showActivate;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    private boolean isDelete;

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public boolean isIs_current_diag_report() {
        return is_current_diag_report;
    }

    public void setIs_current_diag_report(boolean is_current_diag_report) {
        this.is_current_diag_report = is_current_diag_report;
    }

    /**
     * Defaults to false; its accessors above keep the field's name with the is_ prefix.
     */
    private boolean is_current_diag_report;
    public String getExamination_time() {
        return examination_time;
    }

    public void setExamination_time(String examination_time) {
        this.examination_time = examination_time;
    }

    public String getCar_plate_num() {
        return car_plate_num;
    }

    public void setCar_plate_num(String car_plate_num) {
        this.car_plate_num = car_plate_num;
    }

    public int getDiag_report_type() {
        return diag_report_type;
    }

    public void setDiag_report_type(int diag_report_type) {
        this.diag_report_type = diag_report_type;
    }


    public boolean isBeShared() {
        return beShared;
    }

    public void setBeShared(boolean beShared) {
        this.beShared = beShared;
    }

    public String getReMark() {
        return reMark;
    }

    public void setReMark(String reMark) {
        this.reMark = reMark;
    }

    /**
     * Starts false; it is a separate flag from the reMark text.
     */
    private boolean isRemak = false;

    public boolean isRemak() {
        return isRemak;
    }

    public void setRemak(boolean isRemak) {
        this.isRemak = isRemak;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Static accessor that returns the serialization constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public void setSerial_no(String serial_no) {
        this.serial_no = serial_no;
    }

    /**
     * The only boolean field that starts true, so unless told otherwise the receiving screen
     * treats back navigation as allowed.
     */
    private boolean canGoBack = true;

    public boolean isCanGoBack() {
        return canGoBack;
    }

    public void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    /**
     * Starts false, and setTechApply assigns the field without a this qualifier.
     */
    private boolean isTechApply = false;

    public boolean isTechApply() {
        return isTechApply;
    }

    public void setTechApply(boolean techApply) {
        isTechApply = techApply;
    }

    private boolean isGame;//是否是游戏界面的促销活动

    public boolean isGame() {
        return isGame;
    }

    public void setGame(boolean game) {
        isGame = game;
    }

    public WsInfo getMsb() {
        return msb;
    }

    public void setMsb(WsInfo msb) {
        this.msb = msb;
    }

    public WsOrderInfo getOrder() {
        return order;
    }

    public void setOrder(WsOrderInfo order) {
        this.order = order;
    }

    public UserAppointStateBean getAppointState() {
        return appointState;
    }

    public void setAppointState(UserAppointStateBean appointState) {
        this.appointState = appointState;
    }
}
