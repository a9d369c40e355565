/*
 * Integer result codes the SDK reports for its operations, with zero for success and a distinct
 * positive value for each kind of failure.
 */
package com.draratec.na.config;

/**
 * sdk使用过程中产生的错误
 */
public class TopGameExceptionCode {
    /**
     * The values are not in numeric order, so a new code must be checked against every existing
     * number, such as 7, 8, 15 or 44, before it is added.
     */
    public static final int SUCCESS = 0;
    /*参数错误异常*/
    public static final int PARAMETER_ERROR = 1;
    /* 由软件模块设置的错误异常码*/
    public static final int APP_SET_ERROR = 10;
    /*网络异常*/
    public static final int NETWORK_ERROR = 7;
    /*未分类的错误码*/
    public static final int SYSTEM_INTERNAL_ERROR = 8;
    /*API接口响应错误。*/
    public static final int API_ACCESS_CONNECT_ERROR = 17;
    /*URL相关错误。*/
    public static final int URL_ERROR = 18;
    /*超时错误*/
    public static final int TIMEOUT_ERROR = 15;
    /*返回的数据为空*/
    public static final int ORDER_EMPTY_ERROR = 19;

    /*等待中断*/
    public static final int WAIT_INTERRUPT = 14;
    /*返回无错误具体信息错误*/
    public static final int NO_ERROR_DETAIL = 13;
    /* 数据错误*/
    public static final int DATA_ERROR = 44;
    /* 签名过期*/
    public static final int SIGN_EXPIRED = 60;
    /**
     * This is the only negative value, so it cannot clash with the zero success code or with the
     * positive error codes. It marks a result taken from cache.
     */
    public static final int RESULT_IS_CACHE = -1;

    /*游戏打开统计失败*/
    public static final int GAME_OPEN_REPORT = 50;
    /*选区失败*/
    public static final int CHOOSE_ZONE_SERVICE = 51;
    /*绑定第三方平台*/
    public static final int BIND_THIRD_PLATFORM = 52;
}
