/*
 * Stand-in for the PayBit system, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers GET /openorders?device=ID with the JSON array of the open orders of device ID.
 *
 * Start: java stubs/PayBitServer.java PORT ORDERS_FILE
 * ORDERS_FILE holds one order a line: ORDER_ID,DEVICE_ID,STATUS (STATUS "open" or anything else).
 * The file is read anew for every request.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class PayBitServer {

	public static void main(String[] _args) throws IOException {
		Path ordersFile = Path.of(_args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(_args[0])), 0);
		server.createContext("/openorders", exchange -> answer(exchange, ordersFile));
		server.start();
		System.out.println("PayBit stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static void answer(HttpExchange _exchange, Path _ordersFile) throws IOException {
		String device = null;
		String query = _exchange.getRequestURI().getRawQuery();
		for (String param : query == null ? new String[0] : query.split("&")) {
			if (param.startsWith("device="))
				device = URLDecoder.decode(param.substring(7), StandardCharsets.UTF_8);
		}
		int status = 200;
		StringBuilder json = new StringBuilder("[");
		if (!"GET".equals(_exchange.getRequestMethod()) || device == null) {
			status = 400;
		} else {
			for (String line : Files.readAllLines(_ordersFile)) {
				String[] order = line.split(",");
				if (order.length == 3 && order[1].trim().equals(device) && order[2].trim().equals("open")) {
					json.append(json.length() > 1 ? "," : "").append("{\"order\":\"").append(quote(order[0].trim()))
							.append("\",\"device\":\"").append(quote(device)).append("\",\"status\":\"open\"}");
				}
			}
		}
		byte[] body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
		_exchange.getResponseHeaders().set("Content-Type", "application/json");
		_exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = _exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String quote(String _text) {
		return _text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
