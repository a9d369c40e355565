package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    @Test
    public void roleAndUserSavedByTheGameComeBackAsJson() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OverrideCallback bridge = new OverrideCallback(activity);

        bridge.saveRole("7", "s1", "r9", "Hero", "note", "2", "30", "88", "1000", "5");
        assertEquals("{\"userId\":\"7\",\"serverId\":\"s1\",\"roleId\":\"r9\",\"roleName\":\"Hero\",\"vip\":\"2\","
                + "\"level\":\"30\",\"hp\":\"88\",\"money\":\"1000\",\"balance\":\"5\",\"remarks\":\"note\"}", bridge.getRole());

        bridge.saveUserInfo("42", "guest42", "63", "a", "sess", "1", "ff", "sig", "pw");
        assertEquals("{\"userId\":\"42\",\"userName\":\"guest42\",\"regType\":\"99\",\"groupId\":\"10\",\"session\":\"sess\","
                + "\"userState\":\"1\",\"time\":\"255\",\"sign\":\"sig\",\"password\":\"null\"}", bridge.getUserInfo());
    }
}
