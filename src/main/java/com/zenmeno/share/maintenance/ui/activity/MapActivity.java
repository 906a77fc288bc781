/*
 * Lets the user pick a store address on a Baidu map, with the nearby points of interest listed
 * below it. A LocationClient registered with MyLocationListenner centres and zooms the map on its
 * first fix. Each tap and each finished pan or zoom runs a reverse geocode through mSearch, whose
 * result redraws the single marker, recentres the map and fills mData, which MapAdapter shows.
 * onLocation, the LocationUtil callback, stores the fix in MyApplication's static coordinates,
 * which the location button later animates back to. onDestroy stops both location sources,
 * releases the geocoder and the map, and nulls mMapView so late location callbacks are ignored.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.MapAdapter;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity implements View.OnClickListener, LocationUtil.LocationCallBack, InfoWindow.OnInfoWindowClickListener, OnGetGeoCoderResultListener {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient locationClient;
    private RecyclerView mRecyclerView;
    private MapAdapter mAdapter;
    /**
     * The same instance is registered and later unregistered in onDestroy, so it is held in a
     * field rather than created inline.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Created in initView and destroyed in onDestroy; its results arrive at this activity's two
     * geocode callbacks.
     */
    private GeoCoder mSearch = null;
    /**
     * Only the first fix moves the camera; later fixes just update the location marker, so the
     * user's panning is not undone.
     */
    boolean isFirstLoc = true;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MapActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_site);
        initView(this, "选择门店地址");
        requestPermissions();
        initView();
    }

    private void initView() {
        mMapView = findViewById(R.id.baidu_map_view);
        findViewById(R.id.location_iv).setOnClickListener(this);
        mRecyclerView = findViewById(R.id.mRecyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // mData is declared further down, but field initializers run before onCreate, so the
        // adapter receives the same non-null list that onGetReverseGeoCodeResult fills.
        mAdapter = new MapAdapter(R.layout.item_map, mData);
        mRecyclerView.setAdapter(mAdapter);

        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);

        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll is the coordinate system Baidu's map uses, so fixes can be plotted as LatLng
        // without conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        locationClient.start();

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        // A tap on empty map reverse-geocodes that point; POI taps return false and are left to
        // the map.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                reverseSearch(latLng);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        //显示中心点位置
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
            }

            // Fires when a pan or zoom settles, so the address list always follows the map's
            // centre.
            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {
                LatLng target = arg0.target;
                reverseSearch(target);
            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {
            }
        });

    }

    /**
     * 反地理编码查询
     *
     * @param target
     */
    public void reverseSearch(LatLng target) {
        // Asynchronous: the answer arrives in onGetReverseGeoCodeResult through the listener set
        // in initView.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(target));
    }

    /**
     * Stores the fix in MyApplication's static latitude and longitude, where the location button
     * reads it, then shows the marker and jumps to zoom 18 without animation.
     */
    @Override
    public void onLocation(BDLocation bdLocation) {
        MyApplication.latitude = bdLocation.getLatitude();
        MyApplication.longitude = bdLocation.getLongitude();

        mBaiduMap.setMyLocationEnabled(true);
        MyLocationData data = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .direction(bdLocation.getDirection())
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();

        mBaiduMap.setMyLocationData(data);

        LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        MapStatus.Builder builder = new MapStatus.Builder().target(latLng).zoom(18.0f);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_iv:
                // Uses the last coordinates stored by onLocation, not the LocationClient fixes
                // handled by MyLocationListenner.
                LatLng latLng = new LatLng(MyApplication.latitude, MyApplication.longitude);
                MapStatus.Builder builder = new MapStatus.Builder().target(latLng).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Location sources and the geocoder are released before the map view; setting mMapView to
        // null afterwards makes MyLocationListenner's null check drop any fix that arrives after
        // destruction.
        LocationUtil.getInstance().stopLocate();
        locationClient.unRegisterLocationListener(myListener);
        locationClient.stop();
        mSearch.destroy();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onInfoWindowClick() {

    }

    /**
     * On success the map is cleared, so at most one marker is shown, and the coordinates are
     * toasted.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        //获取地理编码结果
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_mark)));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newLatLng(result.getLocation()));
        Toast.makeText(this, String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude), Toast.LENGTH_LONG).show();
    }

    /**
     * Points of interest from the latest reverse geocode; the list object is shared with
     * MapAdapter, so it is cleared and refilled in place, never replaced.
     */
    private ArrayList<PoiInfo> mData = new ArrayList<>();

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }

        //获取反向地理编码结果
        mBaiduMap.clear();
        // clear() first leaves one marker, titled with the resolved address.
        mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_mark)).title(result.getAddress()));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newLatLng(result.getLocation()));

        result.getLocation();

        // The whole list is replaced by this result's points, then the adapter is told to redraw.
        List<PoiInfo> poiList = result.getPoiList();
        mData.clear();
        mData.addAll(poiList);
        mAdapter.notifyDataSetChanged();

        Toast.makeText(this, result.getAddress(), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPause() {
        // Baidu's MapView must follow the activity's pause and resume, so both are forwarded.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Receives fixes from the LocationClient started in initView; the reported direction is the
     * constant 100, not the device heading.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        /**
         * Has no body, so POI fixes from the location client are ignored.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
