/*
 * Loading indicator contract, where isLoading reports whether the indicator is currently shown.
 */
package com.draratec.na.login;

/**
 * Loading(加载)界面
 */
public interface ITopGameLoading {
    /**
     * 显示加载界面Loading, 没有显示才显示
     */
    public void showLoading();

    /**
     * 关闭加载界面
     */
    public void dismissLoading();

    public boolean isLoading();
}
