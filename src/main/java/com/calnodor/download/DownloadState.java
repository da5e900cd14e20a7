/*
 * Main download states stored in the high 16 bits of one int, with ChildState flags sharing its
 * low 16 bits.
 */
package com.calnodor.download;

/**
 * 保存下载状态的类，高16位用于保存下载的具体状态
 */

public enum DownloadState {

    /**
     * STATE_INIT is zero, so a value whose high bits are clear reads as the initial state.
     */
    STATE_INIT(0),
    STATE_WAITING(1 << 16),
    STATE_PREPARE(2 << 16),
    STATE_DOWNING(3 << 16),
    STATE_PAUSE(4 << 16),
    STATE_FAILED(5 << 16),
    STATE_FINISH(6 << 16),
    ;


    public final int id;

    private DownloadState(int id) {
        this.id = id;
    }

    /**
     * Drops the low sub-state bits before comparing, e.g. 0x00050001 masks to 0x00050000 and
     * returns STATE_FAILED. Any high-bit value that matches no constant, such as 7 << 16, falls
     * back to STATE_INIT.
     */
    public static DownloadState getState(int downloadState) {
        //取高16位
        int id = 0xFFFF0000 & downloadState;

        if (id == STATE_WAITING.id) {
            return STATE_WAITING;
        } else if (id == STATE_PREPARE.id) {
            return STATE_PREPARE;
        } else if (id == STATE_DOWNING.id) {
            return STATE_DOWNING;
        } else if (id == STATE_PAUSE.id) {
            return STATE_PAUSE;
        } else if (id == STATE_FINISH.id) {
            return STATE_FINISH;
        } else if (id == STATE_FAILED.id) {
            return STATE_FAILED;
        } else {
            return STATE_INIT;
        }
    }


}
