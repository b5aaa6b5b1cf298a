/*
 * Lists the SDK's failure kinds as constants, each pairing a numeric code with a message. The code
 * is fixed, while the message can be replaced at runtime, and toString shows both.
 */
package com.renberix.sdk;

/**
 * The SDK's error codes. The message is mutable and shared: setMessage changes the constant itself.
 */
public enum TBVivaError {
    /**
     * Codes run consecutively from 600100 to 600117 in declaration order.
     */
    ERROR_AD_ADAPTER_LOAD(600100, "adapter load error"),
    ERROR_AD_ADAPTER_PLAY(600101, "adapter play error"),
    ERROR_AD_LOAD_FAIL_INTERVAL(600102, "load interval not reached"),
    ERROR_AD_LOAD_FAIL_LOADING(600103, "ad is loading"),
    ERROR_AD_LOAD_FRE_FILTER(600104, "frequency filtered"),
    ERROR_AD_NOT_READY(600105, "ad not ready"),
    ERROR_AD_NO_FILL(600106, "no fill"),
    ERROR_AD_PLAY(600107, "play error"),
    ERROR_AD_REQUEST(600108, "request error"),
    ERROR_CHANNEL_LOAD_AD_TIME_OUT(600109, "channel load timeout"),
    ERROR_GDPR_DENIED(600110, "gdpr denied"),
    ERROR_LOAD_AD_TIME_OUT(600111, "load timeout"),
    ERROR_NETWORK(600112, "network error"),
    ERROR_NOT_FOUND_ADAPTER(600113, "adapter not found"),
    ERROR_NOT_INIT(600114, "sdk not initialised"),
    ERROR_NULL_STRATEGY(600115, "no strategy"),
    ERROR_PLACEMENT_ID_IS_EMPTY(600116, "placement id is empty"),
    ERROR_STRATEGY_REQUEST(600117, "strategy request error");

    private final int errorCode;
    private String message;

    TBVivaError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Reads the current message, so output reflects any setMessage call made anywhere in the
        // process.
        return "TBVivaError{code=" + errorCode + ", message=" + message + "}";
    }
}
