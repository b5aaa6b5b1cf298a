package com.renberix.sdk.base;

/**
 * An adapter's load or play failure: the SDK's code, the ad network's own code (if any) and a message.
 */
public class TBVivaAdapterError {
    private final int errorCode;
    /**
     * Null when the ad network gave no code of its own (the two-argument constructor).
     */
    private final String externalErrorCode;
    private final String message;

    public TBVivaAdapterError(int errorCode, String message) {
        this(errorCode, null, message);
    }

    public TBVivaAdapterError(int errorCode, String externalErrorCode, String message) {
        this.errorCode = errorCode;
        this.externalErrorCode = externalErrorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getExternalErrorCode() {
        return externalErrorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Used in logs; null fields print as "null".
        return "TBVivaAdapterError{code=" + errorCode + ", externalCode=" + externalErrorCode + ", message=" + message + "}";
    }
}
