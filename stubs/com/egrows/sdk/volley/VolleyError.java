/*
 * Stand-in for the common library's Volley fork error (com.egrows.sdk.volley, not available here): the
 * request classes wrap Volley's com.android.volley.VolleyError in it for their listeners.
 */
package com.egrows.sdk.volley;

public class VolleyError extends Exception {
    public VolleyError(Throwable cause) {
        super(cause);
    }
}
