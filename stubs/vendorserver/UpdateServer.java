// Stand-in for the vendor's session-list server (the real one can't be had here). It serves the
// app's two calls from its own data folder: yogabox_vc.php answers header rc YES when its
// classesmanager.xml has a greater versionCode than the vc asked about, and NO otherwise;
// yoga_classmanager_extr.zip is built from the folder's files. Start: see the README.
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
	private final File data;
	private final HttpServer server;

	public UpdateServer(File data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/myyoga/yogabox_vc.php", this::versionCheck);
		server.createContext("/myyoga/yoga_classmanager_extr.zip", this::sessionList);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void versionCheck(HttpExchange exchange) throws IOException {
		Matcher asked = Pattern.compile("(?:^|&)vc=(\\d+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
		String xml = new String(Files.readAllBytes(new File(data, "classesmanager.xml").toPath()), StandardCharsets.UTF_8);
		Matcher ours = Pattern.compile("<classes_manager\\s+versionCode=\"(\\d+)\"").matcher(xml);
		boolean newer = asked.find() && ours.find() && Long.parseLong(ours.group(1)) > Long.parseLong(asked.group(1));
		exchange.getResponseHeaders().set("rc", newer ? "YES" : "NO");
		send(exchange, new byte[0]);
	}

	private void sessionList(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File f : data.listFiles()) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		send(exchange, bytes.toByteArray());
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 1 ? args[1] : "stubs/vendorserver/data");
		UpdateServer s = new UpdateServer(data, args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("vendor update server on 127.0.0.1:" + s.port() + ", data " + data);
	}
}
