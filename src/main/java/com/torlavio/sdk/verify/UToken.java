package com.torlavio.sdk.verify;

/** Outcome of a sign-in: a failed one is an instance with suc false. */
public class UToken {
    private final boolean suc;
    private final String userID;
    private final String token;

    public UToken() {
        // A failure has neither a user id nor a token.
        this(false, null, null);
    }

    public UToken(boolean suc, String userID, String token) {
        this.suc = suc;
        this.userID = userID;
        this.token = token;
    }

    public boolean isSuc() { return suc; }
    public String getUserID() { return userID; }
    public String getToken() { return token; }
}
