/*
 * Calls the game bridge's save and read methods for role and user data, then checks the JSON they
 * return and the login state that a user save sets. Role fields come back under fixed keys in a
 * fixed order, and quotes and backslashes in a name survive a JSON round trip. A user save with a
 * non-decimal number field throws NumberFormatException and leaves the bridge logged out.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratec.example.GameTestBase;
import com.draratec.togame.TOGameSDK;

import org.junit.Test;

public class GameDataTest extends GameTestBase {

    @Test
    public void roleAndUserSavedByTheGameComeBackAsJsonAndSetTheLoginState() throws Exception {
        OverrideCallback bridge = startGame().bridge;
        assertFalse(bridge.isLogin());
        // Before any save the bridge is logged out and the role is an empty string.
        assertEquals("", bridge.getRole());

        bridge.saveRole("7", "s1", "r9", "Hero", "note", "2", "30", "88", "1000", "5");
        assertEquals("{\"userId\":\"7\",\"serverId\":\"s1\",\"roleId\":\"r9\",\"roleName\":\"Hero\",\"vip\":\"2\","
                + "\"level\":\"30\",\"hp\":\"88\",\"money\":\"1000\",\"balance\":\"5\",\"remarks\":\"note\"}", bridge.getRole());
        bridge.saveRole("7", "s1", "r9", "The \"Hero\" \\o/", "note", "2", "30", "88", "1000", "5");
        assertEquals("The \"Hero\" \\o/", new org.json.JSONObject(bridge.getRole()).getString("roleName"));

        bridge.saveUserInfo("42", "guest42", "99", "10", "sess", "12", "255", "sig", "pw");
        // The password field comes back as the text null, not the value passed in.
        assertEquals("{\"userId\":\"42\",\"userName\":\"guest42\",\"regType\":\"99\",\"groupId\":\"10\",\"session\":\"sess\","
                + "\"userState\":\"12\",\"time\":\"255\",\"sign\":\"sig\",\"password\":\"null\"}", bridge.getUserInfo());
        assertTrue(bridge.isLogin());
        assertEquals("42", TOGameSDK.getInstance().getUserId(game));
        assertEquals(12, TOGameSDK.getInstance().getUserState(game));
    }

    @Test(expected = NumberFormatException.class)
    public void userNumbersThatAreNotDecimalAreRefusedBeforeAnythingIsSaved() {
        OverrideCallback bridge = startGame().bridge;
        try {
            bridge.saveUserInfo("42", "guest42", "1A", "1", "sess", "1", "0", "sig", "pw");
        } finally {
            assertFalse(bridge.isLogin());
        }
    }
}
