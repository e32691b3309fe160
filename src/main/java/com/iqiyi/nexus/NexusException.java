/*
 * Carries a connection failure with an optional NexusError. The throwable is kept both as the
 * cause and in its own field, and toString adds the error when one is set.
 */
package com.iqiyi.nexus;

import com.iqiyi.nexus.packet.NexusError;

/**
 * A connection failure, with the error condition and the throwable that caused it.
 */
public class NexusException extends Exception {

    private NexusError error;
    private Throwable wrappedThrowable;

    public NexusException(Throwable wrappedThrowable) {
        super(wrappedThrowable);
        this.wrappedThrowable = wrappedThrowable;
    }

    public NexusException(String message, NexusError error, Throwable wrappedThrowable) {
        super(message, wrappedThrowable);
        this.error = error;
        this.wrappedThrowable = wrappedThrowable;
    }

    public Throwable getWrappedThrowable() {
        return wrappedThrowable;
    }

    @Override
    public String toString() {
        // With no error, as after the one-argument constructor, nothing is appended.
        return super.toString() + (error == null ? "" : " [" + error + "]");
    }
}
