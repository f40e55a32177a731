/*
 * STAND-IN: not part of the app. A small replacement for the two web services the app talks to,
 * the housing association web services (/hfa/api) and the street-report web services (/sk/ws),
 * for running the app in tests.
 */
package stubs.server;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the housing association and street-report web services, listening on
 * http://127.0.0.1:8381. Tests and the launcher call {@link #start()} and {@link #stop()}; a fresh
 * start begins with no devices or home-repair reports, and with the street reports of its data.
 */
public final class StandInServer {

	public static final int PORT = 8381;

	/** The newest app version; the API check tells older apps to update. */
	static volatile String currentAppVersion = "3.2.0";

	private static StandInServices running;

	private StandInServer() {
	}

	/** Starts listening unless already running; returns once the socket is bound. */
	public static synchronized void start() throws IOException {
		if (running == null) {
			StandInServices services = new StandInServices();
			services.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			running = services;
		}
	}

	public static synchronized void stop() {
		if (running != null) {
			running.stop();
			running = null;
		}
	}

	public static void setCurrentAppVersion(String version) {
		currentAppVersion = version;
	}
}
