/*
 * Sub-state flags that live in the low 16 bits of a download state int, while DownloadState uses
 * the high bits. The same bit values are reused by the init, failure and pause groups, so a flag's
 * meaning depends on the main state.
 */
package com.calnodor.download;

/**
 * 下载子状态，保存在下载状态值的低16位
 */
public enum ChildState {

    CHILD_EMPTY(0),

    //初始化状态
    CHILD_INIT_DELETE_FILE(1 << 0),  //初始化时删除文件
    CHILD_INIT_REDOWNLOAD(1 << 1),  //初始化时是否重新下载

    // 下载失败状态:
    // 网络错误
    CHILD_FAILED_NET_ERR(1 << 0),
    // 磁盘不足
    CHILD_FAILED_NO_SPACE(1 << 1),
    // 写文件失败
    CHILD_FAILED_WRITE_FILE(1 << 2),

    //暂停状态:
    CHILD_PAUSE_WAIT_WIFI(1 << 0),  //等待

    ;

    public final int id;

    private ChildState(int id) {
        this.id = id;
    }


    /**
     * Masks away the main state, e.g. 0x00050003 gives 3.
     */
    public static int getChildStateInt(int childState) {
        //取低16位
        int id = 0x0000FFFF & childState;
        return id;
    }

    public static boolean isChildState(int childStatus, ChildState maybeChildState) {
        int childState = getChildStateInt(childStatus);
        // Checks any shared bit: with status 0x00050003, CHILD_FAILED_NET_ERR (1) matches but
        // CHILD_FAILED_WRITE_FILE (4) does not; CHILD_EMPTY never matches.
        if ((maybeChildState.id & childState) > 0) {
            return true;
        }
        return false;
    }

}
