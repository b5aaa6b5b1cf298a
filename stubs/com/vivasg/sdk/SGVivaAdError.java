/* Stand-in for the channel-9 ad network SDK (com.vivasg.sdk): an error with code and message. */
package com.vivasg.sdk;

public class SGVivaAdError {
    private final int code;
    private final String message;

    public SGVivaAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() { return code; }
    public String getMessage() { return message; }

    @Override
    public String toString() {
        return "SGVivaAdError{code=" + code + ", message=" + message + "}";
    }
}
