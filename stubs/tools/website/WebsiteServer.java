package tools.website;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Date;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the program's website, www.project-site.example (see README). It serves the files of a folder
 * under their paths (update XML, downloads, pages); a missing file whose path plus ".redirect" exists is answered
 * with a redirection to the address that file holds. What is posted (the run statistics) is appended to the file
 * posted.log of the folder. It listens on the loopback address only, and also answers requests in the proxy form
 * (absolute URI), so that a run reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
public class WebsiteServer implements HttpHandler {

	public static final String POSTED_FILE_NAME = "posted.log";

	private final File folder;
	private final HttpServer server;

	public WebsiteServer(int port, File folder) throws IOException {
		this.folder = folder.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
			File file = new File(folder, path).getCanonicalFile();
			File redirect = new File(file.getPath() + ".redirect");
			int code;
			if (method.equals("POST")) {
				String line = new Date() + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\n";
				synchronized (this) {
					Files.writeString(new File(folder, POSTED_FILE_NAME).toPath(), line, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
							StandardOpenOption.APPEND);
				}
				code = send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain");
			} else if (!file.toPath().startsWith(folder.toPath())) {
				code = send(exchange, 403, new byte[0], null);
			} else if (file.isFile()) {
				String type = URLConnection.guessContentTypeFromName(file.getName());
				code = send(exchange, 200, Files.readAllBytes(file.toPath()), type == null ? "application/octet-stream" : type);
			} else if (redirect.isFile()) {
				exchange.getResponseHeaders().set("Location", Files.readString(redirect.toPath(), StandardCharsets.UTF_8).trim());
				code = send(exchange, 302, new byte[0], null);
			} else {
				code = send(exchange, 404, new byte[0], null);
			}
			System.out.println(new Date() + " " + method + " " + exchange.getRequestURI() + " " + code);
		} finally {
			exchange.close();
		}
	}

	private static int send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		boolean noBody = body.length == 0 || exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(code, noBody ? -1 : body.length);
		if (!noBody) {
			exchange.getResponseBody().write(body);
		}
		return code;
	}

	/**
	 * @param args the port (default 8080) and the folder to serve (default the current one)
	 */
	public static void main(String[] args) throws IOException {
		WebsiteServer website = new WebsiteServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "."));
		website.start();
		System.out.println("Website stand-in on " + website.server.getAddress() + ", serving " + website.folder);
	}
}
