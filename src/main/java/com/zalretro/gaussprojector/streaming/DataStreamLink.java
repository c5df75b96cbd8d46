package com.zalretro.gaussprojector.streaming;

import com.sun.jersey.api.container.httpserver.HttpServerFactory;
import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.net.httpserver.HttpServer;
import com.zalretro.gaussprojector.Gaussprojector;

import java.io.IOException;

/**
 * Runs the stream server on its own thread. A sender POSTs a SendPackage as JSON to
 * http://localhost:PORT/message/data, where MessageTest queues it.
 */
public class DataStreamLink implements Runnable {
	public static final int PORT = 9998;
	public static final String BASE_URI = "http://localhost:" + PORT + "/";

	Gaussprojector gaussprojector;
	public HttpServer server;

	public DataStreamLink(Gaussprojector gaussprojector) {
		this.gaussprojector = gaussprojector;
	}

	@Override
	public void run() {
		try {
			ResourceConfig config = new ClassNamesResourceConfig(MessageTest.class);
			config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true); // WADL would need a JAXB implementation
			server = HttpServerFactory.create(BASE_URI, config);
			server.start();
			System.out.println("Stream server started at " + BASE_URI + "message/data");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
