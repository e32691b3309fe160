/*
 * Describes a connection or packet error as a Condition plus an optional message. Each Condition
 * fixes its own code and Type, so getCode and getType read them through the condition. A non-null
 * condition is required by getCode, getType and toString.
 */
package com.iqiyi.nexus.packet;

/**
 * An error of the connection or of a packet: its condition, code and type.
 */
public class NexusError {

    public enum Type {
        WAIT,
        CANCEL,
        NOTINMUC
    }

    public enum Condition {
        remote_server_error(502, Type.CANCEL),
        network_unreachable(503, Type.WAIT),
        remote_server_timeout(504, Type.WAIT);

        private final int code;
        private final Type type;

        Condition(int code, Type type) {
            this.code = code;
            this.type = type;
        }
    }

    private final Condition condition;
    private final String message;

    public NexusError(Condition condition) {
        this(condition, null);
    }

    public NexusError(Condition condition, String message) {
        this.condition = condition;
        this.message = message;
    }

    public int getCode() {
        return condition.code;
    }

    public Type getType() {
        return condition.type;
    }

    @Override
    public String toString() {
        // Example: network_unreachable with message "down" prints "network_unreachable(503) down";
        // a null message leaves nothing after the parenthesis.
        return condition + "(" + condition.code + ")" + (message == null ? "" : " " + message);
    }
}
