/*
 * Holder with final fields that pairs the raw text of a packet that could not be parsed with the
 * exception raised while parsing it.
 */
package com.iqiyi.nexus.parsing;

public class UnparsablePacket {
    private final String content;
    private final Exception parsingException;

    public UnparsablePacket(String content, Exception parsingException) {
        this.content = content;
        this.parsingException = parsingException;
    }

    public Exception getParsingException() {
        return parsingException;
    }

    public String getContent() {
        return this.content;
    }
}
