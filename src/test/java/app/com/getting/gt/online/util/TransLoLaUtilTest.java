/*
 * Checks TransLoLaUtil's datum conversions numerically: WGS-84 to GCJ-02 and back near Meizhou,
 * BD-09 on top of GCJ-02 at another point in China, and no shift at all outside China. Each call
 * takes latitude first and returns latitude at index 0.
 */
package app.com.getting.gt.online.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransLoLaUtilTest {

    @Test
    public void gcj02OffsetInChinaIsHundredsOfMetresAndReverses() {
        // Meizhou: the published GCJ-02 shift there is about -0.003 latitude, +0.005 longitude.
        double[] gcj = TransLoLaUtil.gps84_To_Gcj02(24.2988, 116.1176);
        assertEquals(24.2988 - 0.0028, gcj[0], 0.0005);
        assertEquals(116.1176 + 0.0052, gcj[1], 0.0005);

        double[] back = TransLoLaUtil.gcj02_To_Gps84(gcj[0], gcj[1]);
        // The round trip must land within 0.00002 degrees (about 2 m of latitude), far tighter
        // than the 0.0005 allowed for the forward shift.
        assertEquals(24.2988, back[0], 0.00002);
        assertEquals(116.1176, back[1], 0.00002);
    }

    @Test
    public void bd09AddsBaiduShiftOnGcj02AndOutsideChinaNothingMoves() {
        double[] gcj = TransLoLaUtil.gps84_To_Gcj02(22.25, 112.79);
        double[] bd = TransLoLaUtil.gps84_To_bd09(22.25, 112.79);
        // BD-09 is expected to sit between 0.005 and 0.008 north and between 0.006 and 0.0075 east
        // of the GCJ-02 result for the same point.
        assertTrue(bd[0] - gcj[0] > 0.005 && bd[0] - gcj[0] < 0.008);
        assertTrue(bd[1] - gcj[1] > 0.006 && bd[1] - gcj[1] < 0.0075);

        double[] paris = {48.8566, 2.3522};
        // A delta of 0 demands the exact input back outside China, not merely a nearby point.
        assertArrayEquals(paris, TransLoLaUtil.gps84_To_Gcj02(paris[0], paris[1]), 0);
        assertArrayEquals(paris, TransLoLaUtil.gcj02_To_Gps84(paris[0], paris[1]), 0);
    }
}
