/*
 * Serves an in-memory account and pay service at the host, port and path of the rk.server
 * property, defaulting to localhost:8686. Parameters come from the raw query for GET requests and
 * from the UTF-8 body otherwise. answer builds each reply while holding the class lock, so the
 * shared account list and uid counter change one request at a time. A null reply gives 404, a
 * reply starting with "http" gives a 302 redirect, and anything else is sent as JSON with status
 * 200. Passwords are RSA-decrypted with the embedded private key, and one that cannot be read
 * becomes null. start returns at once while a server runs, and stop clears it.
 */
package com.valtaren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in for the game's account and pay server, at the address of the system property rk.server
 * (default http://localhost:8686/). It keeps accounts in memory and answers the SDK's requests:
 * register, login, guest, bind, Facebook, reset and find password, the pay list and the order page.
 * Passwords arrive encrypted with the SDK's public key; this side holds the private key. The order
 * page is a billing stand-in: it always answers unpaid unless a test calls setPaid(true).
 */
public class AccountServer {
	private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAOgSTLTPvWUGzs0TFEwGu6sAozT+UHnoT1hFHViiz7rYNJEYxb239+DjpEy4tjVC7SbU67JvxItvFlC3XbCeGtUiK6XVGZ8u5iDj77DdF93VLHiau8nvHsKID6pnq4lb1iNK9QMAu4FXAKvBifGB95CI8D3IWLTxen+AJPBJ4x389BhmEDjUPHTIEfCIh6xxhjs7acdVPwxLkogrVYsDkoK0B9rXuT+doZ8JdjSf3293mmoo4fe2LD2j+psuZtjqRtqfmmQxcpUp/FXVt2S4n3AC/mAk+0935CPBwMhQdo8aJQZwtEhLhkLfjkbnG11acjvby+bs48YYdTZ4z76B+e8jSZqKbrH5LAHcEZGUVMCxB1TGR94fgnsq5HVBrXsgGWYaxeK+Ta+OY/hLD4woHyExltcg0c2EPCNy6cn4UuIqpAHDyxjO2e+vvlk2TjwcYAQJIxSo6TmWaU0O+ATNHjDf7tn8/25DNDlZJvsT47N9DMC6llLI4nd0aq8/mS8ao9i9EdVJX8wMle1ATDny4cNIaGjTTK7Pc76jmlrKysB9eTm6buM3jHaK6sXUFCC3YzXPjCRlModb9HqNmtu3JbV9FXybC8VBEqHYP2BoW+fXH8xmVGcYJqYHcDA94TMbwRcD+OO1xbH7wLLy7Sno0ltbz948JcL01Q3pJpUH/dnUMNqA9bk++YKqwIZlq087khNJONxIoWaAGeamvTwzpADJ5jPg94rQDULrIoyvJkatqumORHmuviU5cGFC3XK0H5KInTPVPBLB4iB/4kKIseJGSjjA9PuQril==";

	/** The pay list; a test may change it. */
	public static boolean showPay = false;
	public static int[] payTypes = { 1, 2 };

	private static boolean paid = false;
	private static HttpServer server;
	private static URI base;
	private static final List<Account> accounts = new ArrayList<Account>();
	private static int nextUid = 1000;

	static class Account {
		String uid = String.valueOf(nextUid++);
		String userName;
		String password;
		String email = "";
		String token;
		String fbId;
		int type;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Account server stand-in listening on " + base);
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		base = URI.create(System.getProperty("rk.server", "http://localhost:8686/"));
		server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		server.createContext(base.getPath(), new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath().substring(base.getPath().length());
				String query = exchange.getRequestURI().getRawQuery();
				Map<String, String> params = parse("GET".equals(exchange.getRequestMethod()) ? query
						: new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				String reply;
				synchronized (AccountServer.class) {
					reply = answer(path, params);
				}
				if (reply == null) {
					exchange.sendResponseHeaders(404, -1);
				} else if (reply.startsWith("http")) {
					exchange.getResponseHeaders().set("Location", reply);
					exchange.sendResponseHeaders(302, -1);
				} else {
					byte[] body = reply.getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
				}
				exchange.close();
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Only a test's own call sets the order page to paid. */
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	private static String answer(String path, Map<String, String> p) {
		String name = p.get("userName");
		String password = decrypt(p.containsKey("password") ? p.get("password") : p.get("oldPassword"));
		Account account;
		if (path.equals("pay/list")) {
			StringBuilder list = new StringBuilder();
			for (int type : payTypes) {
				list.append(list.length() == 0 ? "" : ",").append("{\"type\":").append(type)
						.append(",\"name\":\"Pay type ").append(type).append("\"}");
			}
			return "{\"rc\":0,\"isShowPay\":" + showPay + ",\"content\":[" + list + "]}";
		} else if (path.equals("pay/order")) {
			account = find(p.get("uid"), null);
			boolean valid = account != null && account.token.equals(p.get("token"));
			String error = !valid ? "Invalid token" : paid ? "" : "Not paid";
			return base + "pay/success?e=" + encode(error) + "&rc=" + (valid && paid ? 0 : 1);
		} else if (path.equals("user/register")) {
			if (password == null) {
				return fail("The password could not be read");
			} else if (find(null, name) != null) {
				return fail("The account already exists");
			}
			account = new Account();
			account.userName = name;
			account.email = p.get("email");
			accounts.add(account);
		} else if (path.equals("user/login") || path.equals("user/reset")) {
			account = find(null, name);
			if (account == null) {
				return fail("The account does not exist");
			} else if (password == null || !password.equals(account.password)) {
				return fail("Wrong password");
			}
			if (path.equals("user/reset")) {
				account.password = decrypt(p.get("newPassword"));
			}
			return reply(account, null);
		} else if (path.equals("user/guest")) {
			account = new Account();
			account.userName = "guest" + account.uid;
			account.type = 1;
			account.password = UUID.randomUUID().toString().substring(0, 8);
			accounts.add(account);
			return reply(account, crypt(Cipher.ENCRYPT_MODE, account.password));
		} else if (path.equals("user/bind")) {
			account = find(p.get("uid"), null);
			if (account == null || account.type != 1 || !account.token.equals(p.get("token"))) {
				return fail("The guest account was not found");
			} else if (password == null) {
				return fail("The password could not be read");
			} else if (find(null, name) != null) {
				return fail("The account already exists");
			}
			account.userName = name;
			account.email = p.get("email");
			account.type = 0;
		} else if (path.equals("user/facebook")) {
			if (p.get("accessToken") == null || p.get("accessToken").length() == 0) {
				return fail("No Facebook token");
			}
			account = null;
			for (Account each : accounts) {
				account = p.get("fbId").equals(each.fbId) ? each : account;
			}
			if (account == null) {
				account = new Account();
				account.fbId = p.get("fbId");
				account.type = 2;
				accounts.add(account);
			}
			account.userName = p.get("fbName");
			return reply(account, null);
		} else if (path.equals("user/find")) {
			account = find(null, name);
			if (account == null || !String.valueOf(account.email).equals(p.get("email"))) {
				return fail("The email does not match the account");
			}
			return "{\"rc\":0,\"msg\":\"The password has been sent to your email\"}";
		} else {
			return null;
		}
		account.password = password;
		return reply(account, null);
	}

	private static Account find(String uid, String userName) {
		for (Account account : accounts) {
			if (account.uid.equals(uid) || (userName != null && userName.equals(account.userName))) {
				return account;
			}
		}
		return null;
	}

	private static String reply(Account account, String encryptedPassword) {
		account.token = UUID.randomUUID().toString();
		return "{\"rc\":0,\"msg\":\"ok\",\"content\":{\"uid\":\"" + account.uid + "\",\"userName\":"
				+ quote(account.userName) + ",\"token\":\"" + account.token + "\",\"userType\":"
				+ account.type + ",\"email\":" + quote(account.email)
				+ (encryptedPassword == null ? "" : ",\"password\":\"" + encryptedPassword + "\"") + "}}";
	}

	private static String fail(String msg) {
		return "{\"rc\":1,\"msg\":" + quote(msg) + "}";
	}

	private static String quote(String text) {
		return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Decrypts a password the SDK encrypted with its public key; null when it can't be read. */
	private static String decrypt(String encrypted) {
		try {
			return crypt(Cipher.DECRYPT_MODE, encrypted);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String crypt(int mode, String text) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, key);
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
			}
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : form == null ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
