/*
 * Unchecked exception for lack of disk space, needing no throws declaration.
 */
package com.calnodor.download;

public class NoSpaceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoSpaceException() {
        super();
    }

    public NoSpaceException(String detailMessage) {
        super(detailMessage);
    }
}
