package com.ixletro.ai.ai;

/**
 * Result codes passed to onInit. clearAll also reports a finished feature wipe.
 */
public interface Callback {

    int success = 1;
    int unActivate = 2;
    int expireTimeOut = 3;
    int invalidCode = 4;
    int serverException = 5;
    int clearAll = 100;
    int unable = -1;


    /**初始化回调
     * @param code 详见 ai回调码
     * @param msg 结果描述
     */
    void onInit(int code, String msg);
}
