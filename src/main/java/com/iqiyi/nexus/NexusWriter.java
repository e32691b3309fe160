package com.iqiyi.nexus;

import com.iqiyi.hcim.connector.ConnectorOutputStream;
import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.nexus.packet.Packet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide writer reached through getInstance(); newConnection rebinds it to each connection,
 * so every call here acts on the most recently bound connection and stream.
 */
public class NexusWriter {
	private
	ConnectorOutputStream output;
	private static final String THREAD_NAME = "nexus-writer";
	/**
	 * One daemon thread runs the writer loop, so at most one writePackets runs at a time and the
	 * thread never keeps the process alive.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, THREAD_NAME);
			thread.setDaemon(true);
			return thread;
		}
	});
	private Future<?> writerFuture;
	private final BlockingQueue<Packet> queue =
			new ArrayBlockingQueue<Packet>(500, true);
	private
	Nexus connection;
	private
	Thread keepAliveThread;
	private int runCode;
	volatile boolean done;
	interface Singleton {
		NexusWriter INSTANCE = new NexusWriter();
	}

	static NexusWriter getInstance() {
		return Singleton.INSTANCE;
	}
	private NexusWriter(){
	}

	//bind connection instance
	NexusWriter newConnection(Nexus conn){
		connection = conn;
		output = new ConnectorOutputStream(
				connection.outputStream,connection.isNewPort());
		// Clearing done lets a writer that was shut down accept packets again for the new
		// connection.
		done = false;
		return this;
	}

	/**
	 * Returns true once the packet is queued, not once it is written. Returns false after shutdown
	 * or if interrupted while waiting for queue space.
	 */
	boolean sendPacket(Packet packet){
		boolean sent = false;
		if (!done) {
			connection.firePacketInterceptors(packet);
			try {
				queue.put(packet);
			} catch (InterruptedException e) {
				e.printStackTrace();
				L.e("sendPacket Interrupted");
				return sent;
			}
			// Wakes a writer parked in nextPacket; put alone does not notify the queue's monitor.
			synchronized (queue) {
				queue.notifyAll();
			}
			connection.firePacketSendingListeners(packet);
			sent = true;
		}
		return sent;
	}
	void startup() {
		// Cancelling interrupts the previous loop, and the new runCode makes that loop exit its
		// while check even if it misses the interrupt.
		if (writerFuture != null)
			writerFuture.cancel(true);
		writerFuture = executor.submit(new Runnable() {
			public void run() {
				// Each run gets its own code so a superseded writer loop stops.
				runCode = this.hashCode();
				writePackets(runCode);
			}
		});
	}
	void setOutputStream(OutputStream out) {
		output = new ConnectorOutputStream(out,connection.isNewPort());
	}

	public void shutdown() {
		done = true;
		synchronized (queue) {
			queue.notifyAll();
		}
		if (keepAliveThread != null)
			keepAliveThread.interrupt();
		if (writerFuture != null)
			writerFuture.cancel(true);
		// Lets the writer drain what is queued first: a task queued behind writePackets runs once
		// it is over. The writer thread itself, ending on an error, does not wait for itself.
		if (!THREAD_NAME.equals(Thread.currentThread().getName())) {
			try {
				executor.submit(new Runnable() {
					public void run() {
					}
				}).get(3, TimeUnit.SECONDS);
			} catch (Exception e) {
				// An interrupted caller, such as the reader ending on an error, keeps its interrupt.
				if (e instanceof InterruptedException)
					Thread.currentThread().interrupt();
				L.e("shutdown, writer not drained: " + e);
			}
		}
		// Closed here and again at the end of writePackets; both paths may run.
		CodeUtils.closeStream(output);
	}

	/**
	 * Returns null only once done is set. An interrupt is logged and the wait repeats, so
	 * cancel(true) does not end this loop by itself. The queue is checked again under its monitor,
	 * so a packet queued just after the poll is not missed.
	 */
	private Packet nextPacket() {
		Packet packet = null;
		while (!done) {
			packet = queue.poll();
			if (packet != null)
				break;
			try {
				synchronized (queue) {
					if (queue.isEmpty() && !done)
						queue.wait();
				}
			} catch (InterruptedException ie) {
				L.e("nextPacket Interrupted");
			}
		}
		return packet;
    }

	/**
	 * Writes until shutdown or until a newer startup replaces runCode. Protobuf bytes from toMana
	 * take priority and XML is the fallback. On exit it drains what remains, then closes the
	 * stream.
	 */
	private void writePackets(final int runCode) {
		try {
			while (!done && this.runCode == runCode) {
				Packet packet = nextPacket();
				if (packet != null) {
					if(packet.toMana() != null) {
						output.write(packet.toMana());
					}else {
						output.writeWithHeader(packet.toXML());
					}
					// Flushing only when the queue is empty batches a burst of packets into a
					// single flush.
					if (queue.isEmpty()) {
						output.flush();
					}
				}
			}
			try {
				while (!queue.isEmpty()) {
					Packet packet = queue.remove();
					if(packet.toMana() != null) {
						output.write(packet.toMana());
					}else {
						output.writeWithHeader(packet.toXML());
					}
				}
				output.flush();
			} catch( Throwable t){
				t.printStackTrace();
			}
			queue.clear();
			try{
				output.close();
			}catch(Throwable t){
				// ignored
			}
		} catch (IOException ioe) {
			// Reports an error only for a live socket that was not shut down on purpose, and at
			// most once, because done is set first.
			if (!done && !connection.isSocketClosed()) {
				done = true;
				if (connection.connReader != null) {
					connection.notifyConnectionError(ioe);
				}
			}
		}
	}

	void openStream() throws IOException {
		StringBuilder stream = new StringBuilder();
		stream.append("<stream:stream");
		stream.append(" to=\"").append(connection.getServiceName()).append("\"");
		stream.append(" xmlns=\"jabber:client\"");
		stream.append(" xmlns:stream=\"http://etherx.jabber.org/streams\"");
		stream.append(" version=\"1.0\">");
		output.writeWithHeader(stream.toString());
		output.flush();
	}

	/**
	 * Returns false on failure and reports through the same once-only rule used by writePackets.
	 */
	private boolean writeOpenStream() {
		boolean success = true;
		try {
			openStream();
		} catch (IOException e) {
			if (!done && !connection.isSocketClosed()) {
				done = true;
				if (connection.connReader != null) {
					connection.notifyConnectionError(e);
				}
			}
			success = false;
		}
		return success;
	}

}
