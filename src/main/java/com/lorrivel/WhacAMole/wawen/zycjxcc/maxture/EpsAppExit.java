package com.lorrivel.whacamole.wawen.zycjxcc.maxture;

/**
 * Eps用退出接口定义
 */
public interface EpsAppExit {
    /**
     * 退出
     */
    void appExit();
}
