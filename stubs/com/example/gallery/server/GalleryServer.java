// Working replacement for the gallery server, JDK only. Run: java GalleryServer.java <port> <folder>
package com.example.gallery.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GalleryServer {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	public static HttpServer start(int port, File folder) throws IOException {
		File files = new File(folder, "files"), packs = new File(folder, "packs");
		files.mkdirs();
		packs.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/upload", x -> {
			String q = x.getRequestURI().getRawQuery();
			String name = new File(URLDecoder.decode(q.substring(q.indexOf("name=") + 5), StandardCharsets.UTF_8)).getName();
			Files.write(new File(files, name).toPath(), x.getRequestBody().readAllBytes());
			reply(x, 200, ("http://" + x.getRequestHeaders().getFirst("Host") + "/files/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20")).getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/files/", x -> {
			File f = new File(files, new File(x.getRequestURI().getPath()).getName());
			if (f.isFile()) reply(x, 200, Files.readAllBytes(f.toPath()));
			else reply(x, 404, "not found".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/pack", x -> {
			synchronized (GalleryServer.class) {
				Files.write(new File(packs, (packs.list().length + 1) + ".json").toPath(), x.getRequestBody().readAllBytes());
			}
			reply(x, 200, "ok".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	private static void reply(HttpExchange x, int code, byte[] body) throws IOException {
		x.sendResponseHeaders(code, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}
}
