/*
 * Unchecked exception for network errors, so callers need not declare or catch it.
 */
package com.calnodor.download;

public class NetErrException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NetErrException() {
        super();
    }

    public NetErrException(String detailMessage) {
        super(detailMessage);
    }
}
