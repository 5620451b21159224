/*
 * Holds the answer to one third-party request, built in steps. newBuilder fixes the status code
 * and message, setReceive optionally adds the returned fields, and build creates the result. The
 * map reference is stored as given, so changes made to that map later show through getReceive.
 */
package com.sybedor.game.social;

import java.util.Map;

/**
 * The answer to one third-party request: status code (0 success, -1 failure, -2 user cancel) with
 * its message, and the fields returned (null when there are none).
 */
public class MessageResult {

    private final Status status;
    private final Map<String, Object> receive;

    private MessageResult(Status status, Map<String, Object> receive) {
        this.status = status;
        this.receive = receive;
    }

    public static Builder newBuilder(int code, String msg) {
        return new Builder(code, msg);
    }

    public Status getStatus() {
        return status;
    }

    public Map<String, Object> getReceive() {
        return receive;
    }

    public static class Status {
        private final int code;
        private final String msg;

        Status(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class Builder {
        private final Status status;
        private Map<String, Object> receive;

        private Builder(int code, String msg) {
            // The status is made once per builder, so every result built from the same builder
            // shares one Status object.
            status = new Status(code, msg);
        }

        public Builder setReceive(Map<String, Object> receive) {
            this.receive = receive;
            return this;
        }

        /**
         * build can run more than once; each call gives a new result holding the map set at that
         * moment.
         */
        public MessageResult build() {
            return new MessageResult(status, receive);
        }
    }
}
