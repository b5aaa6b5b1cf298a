/*
 * Stand-in for the common library's HeaderBidding (com.egrows.sdk, not available here): one bid entry sent
 * with the strategy request; the getters are what JSONSerializer writes into the request body.
 */
package com.egrows.sdk.sdk.common.models;

import java.util.Map;

public class HeaderBidding {
    private final int channel_id;
    private final Map<String, String> options;
    private final String cur;
    private final String p_id;

    private HeaderBidding(Builder b) {
        channel_id = b.channel_id;
        options = b.options;
        cur = b.cur;
        p_id = b.p_id;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public String getCur() {
        return cur;
    }

    public String getP_id() {
        return p_id;
    }

    public static class Builder {
        private int channel_id;
        private Map<String, String> options;
        private String cur;
        private String p_id;

        public Builder channel_id(int v) {
            channel_id = v;
            return this;
        }

        public Builder options(Map<String, String> v) {
            options = v;
            return this;
        }

        public Builder cur(String v) {
            cur = v;
            return this;
        }

        public Builder p_id(String v) {
            p_id = v;
            return this;
        }

        public HeaderBidding build() {
            return new HeaderBidding(this);
        }
    }
}
