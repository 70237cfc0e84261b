// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api;

/**
 * A failed SDK call; the error code says why.
 */
public class MobileKeysException extends Exception {

    public enum ErrorCode {
        /** startup or set-up before MobileKeysApi.initialize */
        NOT_INITIALIZED,
        /** the invitation code is not of the form XXXX-XXXX-XXXX-XXXX */
        INVALID_INVITATION_CODE,
        /** the code has the right form but the portal did not issue it */
        INVITATION_CODE_NOT_ISSUED,
        /** the portal could not be asked; trying again may work */
        SERVER_UNREACHABLE
    }

    private final ErrorCode errorCode;

    public MobileKeysException(ErrorCode errorCode) {
        this(errorCode, null);
    }

    public MobileKeysException(ErrorCode errorCode, Throwable cause) {
        super(String.valueOf(errorCode), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
