/*
 * Checks that UserRight.HaveRight takes rights from the UserRightCodeColl string of the static
 * login object in ConstantDefine. The @After hook clears that static object, so one test's login
 * cannot grant rights in the next.
 */
package app.com.getting.gt.online.func;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.UserRight.RightName;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRightTest {

    @After
    public void logout() {
        ConstantDefine._loginUserObject = null;
    }

    @Test
    public void rightsComeFromTheLoginReplyCodes() throws Exception {
        // The code list is padded with spaces and separated by commas; all four codes are expected
        // to count despite the padding.
        ConstantDefine._loginUserObject = new JSONObject(
                "{\"LoginID\":\"mzadmin\",\"UserRightCodeColl\":\" R100002,R101101,R101215,R102014 \"}");
        assertTrue(UserRight.HaveRight(RightName.县级界面));
        assertTrue(UserRight.HaveRight(RightName.预警预报_最新预警));
        assertTrue(UserRight.HaveRight(RightName.入户通知_地质灾害));
        assertTrue(UserRight.HaveRight(RightName.监测监控_设备维护_维护办结));
        // A child's code does not grant its parent, nor a sibling.
        assertFalse(UserRight.HaveRight(RightName.预警预报));
        assertFalse(UserRight.HaveRight(RightName.入户通知_削坡建房));
        assertFalse(UserRight.HaveRight(RightName.村级界面));
    }

    @Test
    public void noLoginOrNoCodesDeniesEverything() throws Exception {
        // _loginUserObject is null here, cleared by logout() after any earlier test, and every
        // right is refused; a login object without UserRightCodeColl is refused too.
        assertFalse(UserRight.HaveRight(RightName.县级界面));
        ConstantDefine._loginUserObject = new JSONObject("{\"LoginID\":\"x\"}");
        assertFalse(UserRight.HaveRight(RightName.浏览界面));
    }
}
