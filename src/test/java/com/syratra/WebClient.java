package com.syratra;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application served once per test JVM by an embedded Jetty, and a browser-like client
 * that keeps its session cookie and follows redirects.
 */
public class WebClient {
	/**
	 * Stays zero until the server is up, so it doubles as the started flag. Because start is
	 * synchronized, concurrent first calls boot only one server.
	 */
	private static int port;

	/**
	 * Each instance has its own CookieManager, so two WebClients are two independent sessions,
	 * such as admin and zhangsan logged in side by side.
	 */
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	public static synchronized int start() throws Exception {
		if (port == 0) {
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			server.addConnector(connector);
			// Annotation scanning is inserted before the jetty-web.xml step, so annotated
			// components in the webapp are registered.
			Configuration.ClassList.setServerDefault(server).addBefore(
					"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			// Parent-first loading makes the webapp use the same classes as the test class path.
			context.setParentLoaderPriority(true);
			// Limits scanning of container jars to the apache-jsp jar.
			context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
			// A webapp that fails to start makes server.start() throw, instead of leaving a server
			// that answers with errors.
			context.setThrowUnavailableOnStartupException(true);
			server.setHandler(context);
			server.start();
			// The connector was given no port, so the port actually bound is read back.
			port = connector.getLocalPort();
		}
		return port;
	}

	public WebClient() throws Exception {
		start();
	}

	public String get(String path) throws Exception {
		return send(HttpRequest.newBuilder(uri(path)).GET());
	}

	/** Posts the form fields, UTF-8 encoded as a browser does for a UTF-8 page. */
	public String post(String path, Map<String, String> fields) throws Exception {
		// Pairs are encoded in the map's iteration order, and '&' goes before every pair but the
		// first. For {a=1, b="x y"} the body is a=1&b=x+y.
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet())
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())));
	}

	/** Posts the fields and one text file as multipart/form-data, as a browser does for a file input. */
	public String postFile(String path, Map<String, String> fields, String name, String fileName, String content)
			throws Exception {
		// The nanoTime suffix makes the boundary unlikely to occur in the content.
		String boundary = "----part" + System.nanoTime();
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet())
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
					.append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
		// The single file part follows all plain fields and is closed by the boundary with its
		// trailing "--".
		body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name)
				.append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: text/plain\r\n\r\n")
				.append(content).append("\r\n--").append(boundary).append("--\r\n");
		return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8)));
	}

	/** The page name that a rendered page's form posts back with. */
	public static String pageName(String html) {
		// Only the first pagename=digits match in the page is taken.
		Matcher m = Pattern.compile("pagename=(\\d+)").matcher(html);
		if (!m.find())
			throw new AssertionError("no pagename in " + html);
		return m.group(1);
	}

	private URI uri(String path) {
		String[] parts = path.split("\\?", 2);
		String query = parts.length > 1 ? "?" + parts[1] : "";
		return URI.create("http://127.0.0.1:" + port + "/" + parts[0] + query);
	}

	private String send(HttpRequest.Builder request) throws Exception {
		// The body is decoded as UTF-8 whatever charset the response declares.
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
	}
}
