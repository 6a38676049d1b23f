package com.zallato.sdk.verify.interfaces;

/**
 * 数据上报接口
 */
public interface IZallaToRequestUpListener {
    /**
     * 游戏等级上报
     */
    boolean requestLevel();

    /**
     * 游戏Log上报
     */
    boolean requestLog();

    /**
     * 统计时长上报
     */
    boolean requestTimeLength();

    /**
     * 通用上报
     */
    boolean request();
}
