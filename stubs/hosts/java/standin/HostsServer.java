/*
 * Stand-in for the hosts the app names and that can't be had here: news.example (the four news
 * feeds), media-host.example (the news pictures) and radio-stream.example:8060/:8070 (the
 * stations' streams). One local HTTP server answers for all of them on ports 80, 8060 and 8070,
 * from the files under stubs/hosts/www/<host>/; the test JVM's hosts file (stubs/hosts/hosts,
 * -Djdk.net.hosts.file) points those names at 127.0.0.1, so the app's URLs stay as they are.
 * A stream is endless: stream.aac (2 s of 440 Hz, 44.1 kHz stereo, 64 kbit/s ADTS, made with
 * ffmpeg -f lavfi -i sine=frequency=440:duration=2 -ac 2 -c:a aac -b:a 64k -f adts) over and over,
 * its first seconds at once, as a station's server sends them, then at about real-time pace.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class HostsServer implements HttpHandler {

	public static final int[] PORTS = { 80, 8060, 8070 };
	private static final File ROOT = new File("stubs/hosts/www");
	private static final String STREAM_HOST = "radio-stream.example";
	private static final int STREAM_BYTES_PER_SECOND = 64000 / 8;
	private static final int STREAM_BURST_SECONDS = 3;

	/** Starts the server once for this JVM, whichever class loader asks; it runs until the JVM ends. */
	public static void start() throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperty("standin.hosts") != null) return;
			System.setProperty("standin.hosts", "started");
		}
		for (int port : PORTS) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", new HostsServer());
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "hosts-" + port);
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		try {
			if (host.equals(STREAM_HOST)) {
				stream(exchange, Files.readAllBytes(new File(ROOT, STREAM_HOST + "/stream.aac").toPath()));
				return;
			}
			// a '+' in a path is read as a space, as the media host does (News.getThumb sends spaces so)
			File file = new File(new File(ROOT, host), exchange.getRequestURI().getPath().replace('+', ' '));
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".png") ? "image/png" : "text/html");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} finally {
			exchange.close();
		}
	}

	private void stream(HttpExchange exchange, byte[] aac) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "audio/aacp");
		exchange.getResponseHeaders().set("icy-name", "Stand-in station");
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		long start = System.currentTimeMillis();
		long sent = 0;
		int chunk = STREAM_BYTES_PER_SECOND / 10;
		try {
			for (int pos = 0; ; ) {
				int n = Math.min(chunk, aac.length - pos);
				out.write(aac, pos, n);
				out.flush();
				pos = (pos + n) % aac.length;
				sent += n;
				long due = start + sent * 1000 / STREAM_BYTES_PER_SECOND - STREAM_BURST_SECONDS * 1000;
				if (due > System.currentTimeMillis()) Thread.sleep(due - System.currentTimeMillis());
			}
		} catch (IOException | InterruptedException e) {
			// the listener went away
		}
	}
}
