package com.iqiyi.hcim.connector;

import android.util.Log;

import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.HCTools;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Write string message to {@link java.net.Socket} output stream.
 */
public class ConnectorOutputStream extends BufferedOutputStream {
    private boolean isNewPort;

    /**
     * Create buffer-flushing OutputStream
     * @param out The OutputStream to buffer writes to
     * @param isNewPort true: messages are written with a protocol header
     */
    public ConnectorOutputStream(OutputStream out, boolean isNewPort) {
        super(out);
        this.isNewPort = isNewPort;
    }

    /**
     * Creates a new buffered output stream to write data to the specified underlying output stream with the specified buffer size.
     * @param out The OutputStream to buffer writes to.
     * @param size The size of the buffer in bytes.
     * @param isNewPort true: messages are written with a protocol header
     */
    public ConnectorOutputStream(OutputStream out, int size, boolean isNewPort) {
        super(out, size);
        this.isNewPort = isNewPort;
    }

    /**
     * Writes the message to this buffered output stream, prefixed with a header on the new port.
     * @param message The message to write.
     * @throws IOException if the message can't be written
     */
    public void writeWithHeader(String message) throws IOException {
        try {
            byte[] data = message.getBytes("UTF-8");
            if (isNewPort) {
                // The header's body length is first set from the character count, then overwritten
                // with the UTF-8 byte count below, which differs for non-ASCII text.
                Spell header = Spell.getDefault(Spell.BUSINESS_IM, message);
                header.setBodyLength(data.length);
                byte[] headerBytes = header.toByteArray();
                // Header bytes must come before the body so the receiver can read the 12-byte
                // header and then the stated body length.
                data = HCTools.mergeByteArray(headerBytes, data);
            }
            write(data);
            // Logs the byte count including the header when one was added.
            Log.i("CONNECTOR", "Sent(" + data.length + "): " + HCTools.toString(data));
        } catch (Exception e) {
            // Logged, then handed on so the caller learns the write failed.
            e.printStackTrace();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /**
     * Write a packet
     * @param mana packet to write, e.g. ping/pong heartbeat data
     * @throws IOException if the packet can't be written, or an Arcane has no header
     */
    public void write(Mana mana) throws IOException {
        try {
            byte[] message = mana.toByteArray();
            // An Arcane without a header is rejected here, but only after toByteArray has already
            // produced its empty fallback.
            if (mana instanceof Arcane) {
                Arcane arcane = (Arcane) mana;
                CodeUtils.checkNotNull(arcane.getSpell());
            }
            // Nothing is flushed here; bytes stay in the buffer until flush or until it fills.
            write(message);
            Log.i("CONNECTOR",
                    "Sent(" + message.length + "): " + mana.toString());
        } catch (Exception e) {
            e.printStackTrace();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }
}
