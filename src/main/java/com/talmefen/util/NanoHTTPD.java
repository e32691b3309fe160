package com.talmefen.util;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * Serves the files under a folder over HTTP on a port, from the moment it is made until stop().
 */
public class NanoHTTPD extends SimpleWebServer {

	public NanoHTTPD(int port, File wwwroot) throws IOException {
		// Null host and quiet set to true. An IOException from start() leaves this constructor.
		super(null, port, wwwroot, true);
		start();
	}
}
