// Stand-in for the game's IAB server (purchase verification, nonce, Amazon verification), on 127.0.0.1.
// Verification is a purchase check: it refuses unless a test's own call sets it to confirm; it then answers
// the MD5 hex of the product id, as the clients check. A nonce is a fresh random number.
// By hand: java -cp <classes>:<gson jar> com.briderex.stubs.IabServerStandIn [port]
package com.briderex.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class IabServerStandIn implements HttpHandler
{
	private static final SecureRandom sRandom = new SecureRandom();
	private static HttpServer sServer;
	private static volatile boolean sConfirm = false;

	// Starts the server once; returns its base URL (for the system property skate.iabServer).
	public static synchronized String start(int port) throws IOException
	{
		if (sServer == null)
		{
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			sServer.createContext("/iab/", new IabServerStandIn());
			sServer.start();
		}
		return "http://127.0.0.1:" + sServer.getAddress().getPort();
	}

	public static void setConfirm(boolean confirm)
	{
		sConfirm = confirm;
	}

	public static void main(String[] args) throws IOException
	{
		String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("IAB server stand-in at " + base + " (run the game with -Dskate.iabServer=" + base + ")");
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = readForm(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		JsonObject answer = new JsonObject();
		try
		{
			if (path.equals("/iab/iab/IAB_Skate") && "1".equals(form.get("getnonce")))
			{
				answer.addProperty("nonce", sRandom.nextLong() & Long.MAX_VALUE);
			}
			else if (path.equals("/iab/verify") && sConfirm)
			{
				String productId = JsonParser.parseString(form.get("signedData")).getAsJsonObject().get("productId").getAsString();
				answer.addProperty("response", md5Hex(productId));
			}
			else if (path.equals("/iab/amazon/verify") && sConfirm && form.get("sku") != null)
			{
				answer.addProperty("response", md5Hex(form.get("sku")));
			}
			else
			{
				answer.addProperty("error", "refused");
			}
		}
		catch (Exception e)
		{
			answer = new JsonObject();
			answer.addProperty("error", e.toString());
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> readForm(InputStream in) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		String text = new String(in.readAllBytes(), "UTF-8");
		for (String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String md5Hex(String text) throws Exception
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
		{
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
