/*
 * Maps an integer location error code to a Chinese message for display. Codes 1 through 19 have
 * their own text except 17; that code, zero, negatives and anything above 19 fall to the generic
 * unknown-error text.
 */
package app.com.getting.gt.online.func;

public class AMapLocationError {
    /**
     * Never returns null: every path through the switch, including default, assigns showerror, so
     * callers can show the result directly.
     */
    public static String GetErrorInfo(int errorCode)
    {
        String showerror = "";
        switch (errorCode)
        {
            case 1: showerror = "一些重要参数为空，如context";
                break;
            case 2:showerror = "由于仅扫描到单个wifi，且没有基站信息";
                break;
            case 3:showerror = "获取定位信息过程中出现异常";
                break;
            case 4:showerror = "请求服务器过程中的异常，请检查网络";
                break;
            case 5:showerror = "请求被恶意劫持，定位结果解析失败";
                break;
            case 6:showerror = "定位服务返回定位失败";
                break;
            case 7:showerror = "Key鉴权失败";
                break;
            case 8:showerror = "Android exception常规错误";
                break;
            case 9:showerror = "定位初始化时出现异常";
                break;
            case 10:showerror = "定位客户端启动失败";
                break;
            case 11:showerror = "定位时的基站信息错误，请检查是否安装SIM卡";
                break;
            case 12:showerror = "请开启定位权限";
                break;
            case 13:showerror = "由于未获得WIFI列表和基站信息，且GPS当前不可用";
                break;
            case 14:showerror = "设备当前 GPS 状态差";
                break;
            case 15:showerror = "定位结果被模拟导致定位失败";
                break;
            case 16:showerror = "当前POI检索条件、行政区划检索条件下，无可用地理围栏";
                break;
            case 18:showerror = "手机WIFI功能被关闭同时设置为飞行模式";
                break;
            case 19:showerror = "手机没插sim卡且WIFI功能被关闭";
                break;
            default:showerror = "未知错误";
                break;
        }
        return showerror;
    }
}
