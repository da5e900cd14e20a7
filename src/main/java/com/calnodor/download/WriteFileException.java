/*
 * Unchecked exception for failed file writes, needing no throws declaration.
 */
package com.calnodor.download;

public class WriteFileException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WriteFileException() {
        super();
    }

    public WriteFileException(String detailMessage) {
        super(detailMessage);
    }
}
