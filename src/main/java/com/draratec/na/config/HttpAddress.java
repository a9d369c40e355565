/*
 * Endpoint URLs for the SDK's HTTP calls. Each one is built when the class loads by appending a
 * fixed path to one of three base hosts. One host serves user accounts, login and binding, one
 * serves game events such as zone choice and role creation, and one serves payment orders.
 */
package com.draratec.na.config;

public class HttpAddress {
    /**
     * Every endpoint below is concatenated from its host constant, so changing a host moves all of
     * that host's endpoints together.
     */
    public final static  String USER_HOST_SDK = "https://user.sdkhost.example";
    public final static String Logout                 = USER_HOST_SDK + "/user/logout";
    public final static  String GuestLogin                 = USER_HOST_SDK + "/user/fast_reg";
    public final static  String ReLogin                 = USER_HOST_SDK + "/user/relogin";
    public final static  String ThirdPlatformLogin                 = USER_HOST_SDK + "/user/third_login";
    public final static  String ThirdPlatformBind                 = USER_HOST_SDK + "/user/third_login_bind";

    public final static String GAME_HOST_SDK = "https://game.sdkhost.example";
    public final static String ChooseZone             = GAME_HOST_SDK + "/game/select_server";
    public final static String GameOpen             = GAME_HOST_SDK + "/game/open_app";
    public final static String EnterGame             = GAME_HOST_SDK + "/game/game_in";
    public final static String CreateRole             = GAME_HOST_SDK + "/game/create_role";

    public final static String PAY_HOST_SDK = "https://pay.sdkhost.example";
    public final static String SubmitOrder                 = PAY_HOST_SDK + "/pay/submit_order";
    public final static String GPayVersion                 = PAY_HOST_SDK + "/pay/googleplay_ver";

}
