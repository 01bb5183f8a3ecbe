/*
 * Builds navigation intents to one destination, given by name, latitude and longitude. There are
 * two intents for map apps identified by package name and one for a web navigation page.
 * haveGaodeMap and haveBaiduMap search the installed package list. The open methods only build
 * intents; the caller starts them.
 */
package app.com.getting.gt.online.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MapToGuide {

    private final String GAODE_PACKAGE_NAME = "com.autonavi.minimap";// 高德地图

    private final String BAIDU_PACKAGE_NAME= "com.baidu.BaiduMap";// 百度地图

    private PackageManager mPackageManager;

    /**
     * Filled by initPackageManager. Each have* call appends the whole installed list again, so
     * names repeat, which contains() still handles.
     */
    private List<String> mPackageNames = new ArrayList<String>();

    private double mToLo = 0;//经度

    private double mToLa = 0;//纬度

    private String mTargetName = "";//目标名称

    public MapToGuide(PackageManager PackageManager ,String TargetName, double ToLa, double ToLo)
    {
        mPackageManager =  PackageManager;
        mTargetName = TargetName;
        mToLa = ToLa;
        mToLo = ToLo;
    }

    private void initPackageManager()
    {
        // Flag 0 requests basic package info, which includes packageName.
        List<PackageInfo> packageInfos = mPackageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                mPackageNames.add(packageName);
            }
        }
    }

    //判断手机是否安装高德地图
    public boolean haveGaodeMap()
    {
        initPackageManager();

        // 通过packgename判断高德地图应用是否安装
        return mPackageNames.contains(GAODE_PACKAGE_NAME);
    }

    //判断手机是否安装百度地图
    public boolean haveBaiduMap()
    {
        initPackageManager();

        // 通过packgename判断百度地图应用是否安装
        return mPackageNames.contains(BAIDU_PACKAGE_NAME);
    }

    public Intent openBaiduMapToGuide()
    {
        Intent intent = new Intent();
        // The name is percent-encoded, and latitude comes before longitude. For example, 39.9 and
        // 116.4 give latlng:39.9,116.4.
        intent.setData(Uri.parse("baidumap://map/direction?destination=name:"+ Uri.encode(mTargetName) +"|latlng:"+ String.valueOf(mToLa) + "," +String.valueOf(mToLo)+"&mode=transit&sy=3&index=0&target=1"));
        return  intent;
    }

    public Intent openGaodeMapToGuide()
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // Uses the VIEW action with the default category. dlat and dlon carry latitude and
        // longitude as separate parameters.
        intent.setData(Uri.parse("androidamap://route?sourceApplication=amap&dlat="+ String.valueOf(mToLa) + "&dlon="+ String.valueOf(mToLo)+"&dname="+Uri.encode(mTargetName)+"&dev=0&t=1"));
        return intent;
    }

    public Intent openBrowserToGuide()
    {
        // 跳转至高德地图网页版导航 (its destination reads "lon,lat,name")
        String coord = String.valueOf(mToLo) + "," + String.valueOf(mToLa);
        // Longitude comes first here, unlike the app intents. For example, 39.9 and 116.4 give
        // to=116.4,39.9 followed by the encoded name.
        Uri marker = Uri.parse("http://uri.amap.com/navigation?to="+ coord +","+Uri.encode(mTargetName)+"&mode=car&policy=1&src=mypage&coordinate=gaode&callnative=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, marker);
        return intent;
    }
}
