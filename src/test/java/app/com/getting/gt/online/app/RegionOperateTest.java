/*
 * Loads a small region table into RegionOperate's static state and checks child lists, full names
 * and levels. The table holds a province, a city, two counties, a street and a village, linked by
 * BelongTo. The second test loads a row without BelongTo and expects nothing from it to be found.
 * Both tests share that static state, which is why each one starts by loading its own table.
 */
package app.com.getting.gt.online.app;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionOperateTest {

    private static final String REGIONS = "["
            + "{\"RID\":\"440000000000\",\"Name\":\"广东省\",\"BelongTo\":\"\"},"
            + "{\"RID\":\"441400000000\",\"Name\":\"梅州市\",\"BelongTo\":\"440000000000\"},"
            + "{\"RID\":\"441402000000\",\"Name\":\"梅江区\",\"BelongTo\":\"441400000000\"},"
            + "{\"RID\":\"441427000000\",\"Name\":\"蕉岭县\",\"BelongTo\":\"441400000000\"},"
            + "{\"RID\":\"441402001000\",\"Name\":\"金山街道\",\"BelongTo\":\"441402000000\"},"
            + "{\"RID\":\"441402001001\",\"Name\":\"芹黄村\",\"BelongTo\":\"441402001000\"}]";

    @Test
    public void treeFromRegionList() throws Exception {
        RegionOperate.loadRegionFromJsonArray(new JSONArray(REGIONS));
        // Children come back as "RID;Name" strings, in the order of the table.
        assertEquals(Arrays.asList("441402000000;梅江区", "441427000000;蕉岭县"),
                RegionOperate.getSubRegionList("441400000000"));
        // The full name joins the names along the BelongTo chain from the province down to the
        // given region.
        assertEquals("广东省梅州市梅江区金山街道", RegionOperate.getFullRegionName("441402001000"));
        assertEquals("广东省梅州市", RegionOperate.getFullRegionName("441400000000"));
        // An id missing from the table gives 不确定 ("uncertain") instead of a partial name.
        assertEquals("不确定", RegionOperate.getFullRegionName("4414"));
        // The level is the depth along BelongTo, from 1 at the province to 5 at the village.
        assertEquals(1, RegionOperate.getRegionLevel("440000000000"));
        assertEquals(3, RegionOperate.getRegionLevel("441402000000"));
        assertEquals(4, RegionOperate.getRegionLevel("441402001000"));
        assertEquals(5, RegionOperate.getRegionLevel("441402001001"));
    }

    @Test
    public void aBadRowLeavesNoRegions() throws Exception {
        // The single row has no BelongTo. After this load not even the province has children, and
        // the city's name is empty.
        RegionOperate.loadRegionFromJsonArray(new JSONArray("[{\"RID\":\"441400000000\",\"Name\":\"梅州市\"}]"));
        assertEquals(0, RegionOperate.getSubRegionList("440000000000").size());
        assertEquals("", RegionOperate.getRegionName("441400000000"));
    }
}
