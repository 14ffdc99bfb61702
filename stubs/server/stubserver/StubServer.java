/*
 * Replacement server (stand-in): one small program on the JDK's own HTTP server that plays the part
 * of every remote server the app calls (SOAP quote/news services, the community API, static files,
 * statistics and settings endpoints). stubs/hosts maps all of their host names to 127.0.0.1, so it
 * listens on 127.0.0.1:80 and routes by path, SOAP body element or mod/code, never by host.
 * Its data lives in stubs/data; the state it builds while running (sessions, posts) is shared by
 * all hosts. Start: as the README says (test classes and Jackson on the class path).
 */
package stubserver;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** One request, with query and form parameters merged (the last value of a repeated key wins). */
	public static class Request {
		public String method, path, body, soapMethod, soapNamespace;
		public final Map<String, String> params = new LinkedHashMap<String, String>();

		public String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		public int i(String key, int def) {
			try {
				return Integer.parseInt(p(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** An answer: text is sent as UTF-8; a SOAP handler's text is wrapped in the response envelope. */
	public static class Response {
		public int status = 200;
		public String type = "text/plain; charset=utf-8";
		public byte[] body;

		public static Response of(String type, byte[] body) {
			Response r = new Response();
			r.type = type;
			r.body = body;
			return r;
		}
	}

	/** Thrown by a community handler whose authcode is unknown: the call answers "ret":23. */
	public static class Expired extends Exception {
	}

	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	/** Area handler sets; each registers its routes. */
	static final String[] AREAS = { "stubserver.StartArea", "stubserver.TopicArea", "stubserver.NewsArea", "stubserver.QuoteArea", "stubserver.RankArea",
			"stubserver.MyStocksArea", "stubserver.CyKnowArea", "stubserver.ConfigArea" };

	private static StubServer running;

	public final File dataDir;
	final Map<String, Handler> soap = new ConcurrentHashMap<String, Handler>();
	final Map<String, Handler> cy = new ConcurrentHashMap<String, Handler>();
	final Map<String, Handler> paths = new ConcurrentHashMap<String, Handler>();
	/** authcode -> user name of the signed-in users. */
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** Statistics calls received, by interface name. */
	public final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();
	private HttpServer http;

	public StubServer(File dataDir) throws Exception {
		this.dataDir = dataDir;
		for (String area : AREAS) {
			Class.forName(area).getMethod("register", StubServer.class).invoke(null, this);
		}
	}

	/** Starts the shared server once in this JVM; false when port 80 is held by another process. */
	public static synchronized StubServer start(File dataDir) throws Exception {
		if (running == null) {
			StubServer s = new StubServer(dataDir);
			try {
				s.listen(80);
			} catch (IOException e) {
				return null;
			}
			running = s;
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(new File(args.length > 0 ? args[0] : "stubs/data"));
		s.listen(args.length > 1 ? Integer.parseInt(args[1]) : 80);
		System.out.println("stub server listening on 127.0.0.1:" + s.http.getAddress().getPort());
	}

	void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		http.start();
	}

	public void soap(String method, Handler h) {
		soap.put(method, h);
	}

	public void cy(String mod, String code, Handler h) {
		cy.put(mod + "/" + code, h);
	}

	/** A path handler answers every path that ends with the given suffix or starts with the given prefix. */
	public void path(String pathPart, Handler h) {
		paths.put(pathPart, h);
	}

	private void serve(HttpExchange ex) throws IOException {
		Response out;
		Request r = new Request();
		try {
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getRawPath();
			parseForm(ex.getRequestURI().getRawQuery(), r.params);
			r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.contains("x-www-form-urlencoded")) {
				parseForm(r.body, r.params);
			}
			out = route(r);
		} catch (Exception e) {
			e.printStackTrace();
			out = Response.of("text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
			out.status = 500;
		}
		ex.getResponseHeaders().set("Content-Type", out.type);
		ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
		OutputStream os = ex.getResponseBody();
		os.write(out.body);
		os.close();
	}

	private static final Pattern SOAP_BODY = Pattern.compile(
			"<(?:\\w+:)?Body[^>]*>\\s*<(?:(\\w+):)?(\\w+)([^>]*)>(.*)</(?:\\w+:)?\\2>", Pattern.DOTALL);
	private static final Pattern SOAP_PARAM = Pattern.compile("<(?:\\w+:)?(in\\d+)[^>]*?(?:/>|>(.*?)</(?:\\w+:)?\\1>)", Pattern.DOTALL);

	Response route(Request r) throws Exception {
		Matcher m = SOAP_BODY.matcher(r.body);
		if (m.find() && r.body.contains("Envelope")) {
			r.soapMethod = m.group(2);
			Matcher ns = Pattern.compile("xmlns(?::\\w+)?=\"([^\"]*)\"").matcher(m.group(3));
			r.soapNamespace = ns.find() ? ns.group(1) : "";
			Matcher p = SOAP_PARAM.matcher(m.group(4));
			while (p.find()) {
				r.params.put(p.group(1), p.group(2) == null ? "" : unescape(p.group(2)));
			}
			Handler h = soap.get(r.soapMethod);
			if (h == null) {
				return fault("no method " + r.soapMethod);
			}
			String payload = String.valueOf(h.handle(r));
			return text("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<ns1:" + r.soapMethod + "Response xmlns:ns1=\"" + r.soapNamespace + "\"><ns1:out>"
					+ escape(payload) + "</ns1:out></ns1:" + r.soapMethod + "Response></soap:Body></soap:Envelope>");
		}
		if (r.path.endsWith(".php")) {
			Handler h = cy.get(r.p("mod") + "/" + r.p("code"));
			if (h == null) {
				return json(cyResult(404, "unknown call", null));
			}
			try {
				return answer(h.handle(r), "application/json; charset=utf-8");
			} catch (Expired e) {
				return json(cyResult(23, "authcode expired", null));
			}
		}
		for (Map.Entry<String, Handler> e : paths.entrySet()) {
			if (r.path.endsWith(e.getKey()) || r.path.startsWith(e.getKey())) {
				return answer(e.getValue().handle(r), "text/plain; charset=utf-8");
			}
		}
		Response nf = text("text/plain; charset=utf-8", "not found");
		nf.status = 404;
		return nf;
	}

	private static Response answer(Object o, String type) {
		if (o instanceof Response) {
			return (Response) o;
		}
		return text(type, String.valueOf(o));
	}

	private static Response fault(String why) {
		Response f = text("text/xml; charset=utf-8",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(why)
						+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
		f.status = 500;
		return f;
	}

	public static Response text(String type, String s) {
		return Response.of(type, s.getBytes(StandardCharsets.UTF_8));
	}

	public static Response json(String s) {
		return text("application/json; charset=utf-8", s);
	}

	/** The community API's envelope: {"ret":..,"msg":..,"timestamp":..,"data":..}, compact. */
	public static String cyResult(int ret, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ret", ret);
		m.put("msg", msg);
		m.put("timestamp", System.currentTimeMillis() / 1000);
		if (data != null) {
			m.put("data", data);
		}
		return Json.write(m);
	}

	/** The signed-in user of a community call, or null when its authcode is unknown. */
	public String user(Request r) {
		return sessions.get(r.p("authcode"));
	}

	/** The account (users.json, without its password) of a call that needs one; Expired otherwise. */
	public Map<String, Object> account(Request r) throws Exception {
		String name = user(r);
		if (name != null) {
			for (Map<String, Object> u : list("users.json")) {
				if (name.equals(u.get("username"))) {
					Map<String, Object> a = new LinkedHashMap<String, Object>(u);
					a.remove("password");
					return a;
				}
			}
		}
		throw new Expired();
	}

	/** Reads stubs/data/NAME (JSON), once. */
	public Object data(String name) throws IOException {
		Object o = cache.get(name);
		if (o == null) {
			o = Json.parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
			cache.put(name, o);
		}
		return o;
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String name) throws IOException {
		return (List<Map<String, Object>>) data(name);
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				into.put(k, v);
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** Compact JSON through Jackson: maps, lists, strings, numbers (whole doubles as integers), booleans and null. */
	public static final class Json {
		private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS)
				.registerModule(new SimpleModule().addSerializer(Double.class, new StdSerializer<Double>(Double.class) {
					@Override
					public void serialize(Double d, JsonGenerator g, SerializerProvider p) throws IOException {
						if (d == Math.rint(d) && !d.isInfinite()) {
							g.writeNumber(d.longValue());
						} else {
							g.writeNumber(d);
						}
					}
				}));

		public static String write(Object o) {
			try {
				return MAPPER.writeValueAsString(o);
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
		}

		public static Object parse(String s) {
			try {
				return MAPPER.readValue(s, Object.class);
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
