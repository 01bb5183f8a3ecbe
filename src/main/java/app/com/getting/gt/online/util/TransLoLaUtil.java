/*
 * Converts latitude/longitude between WGS-84, GCJ-02 and BD-09. gps84_To_Gcj02 adds offsets from
 * the two transform series, scaled from metres to degrees on the ellipsoid. gcj02_To_Gps84 undoes
 * that with one reflection step. gps84_To_bd09 runs the GCJ-02 step first and then BD-09's
 * rotation and fixed offset.
 */
package app.com.getting.gt.online.util;

/**
 * 坐标转换帮助类：WGS-84（GPS）、GCJ-02（火星坐标，高德地图）、BD-09（百度地图）之间的换算。
 * 所有方法都是先纬度后经度，返回 {纬度, 经度}。中国境外的点不做偏移。
 */
public class TransLoLaUtil {
	// Krasovsky 1940 ellipsoid: semi-major axis and eccentricity squared.
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	/**
	 * Pi scaled by 3000/180; the BD-09 step multiplies degrees by it inside its sine and cosine
	 * terms.
	 */
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * GPS84 转 火星坐标（GCJ-02）
	 *
	 * @return {纬度, 经度}
	 */
	public static double[] gps84_To_Gcj02(double lat, double lon) {
		if (outOfChina(lat, lon)) {
			return new double[] { lat, lon };
		}
		// Both series take degree offsets from longitude 105 and latitude 35, and the scaling
		// below treats their results as metres.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Metres to degrees: latitude is divided by the meridian radius a(1-e²)/(1-e²sin²φ)^1.5,
		// and longitude by the parallel radius a·cosφ/sqrt(1-e²sin²φ).
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lon + dLon };
	}

	/**
	 * 火星坐标（GCJ-02）转 GPS84，近似反算：gps = 2 * gcj - gcj02(gcj)，误差在米级以内。
	 *
	 * @return {纬度, 经度}
	 */
	public static double[] gcj02_To_Gps84(double lat, double lon) {
		if (outOfChina(lat, lon)) {
			return new double[] { lat, lon };
		}
		double[] shifted = gps84_To_Gcj02(lat, lon);
		// If the forward shift moves 30.0 to 30.002, this returns 60.0 - 30.002 = 29.998, which
		// subtracts once the shift taken at the GCJ point.
		return new double[] { lat * 2 - shifted[0], lon * 2 - shifted[1] };
	}

	/**
	 * GPS84 转 百度坐标（BD-09）：先转 GCJ-02，再转 BD-09。
	 *
	 * @return {纬度, 经度}
	 */
	public static double[] gps84_To_bd09(double lat, double lon) {
		double[] gcj = gps84_To_Gcj02(lat, lon);
		double x = gcj[1];
		double y = gcj[0];
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		// x is longitude and y is latitude, so sin(theta) gives latitude. Outside the box only the
		// GCJ-02 step is skipped; the rotation and the 0.006/0.0065 offsets still apply.
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	private static boolean outOfChina(double lat, double lon) {
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
