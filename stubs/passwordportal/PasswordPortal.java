// Stand-in for the password portal, the outside server whose SOAP service oachangepassword takes the
// password and login-name changes (webservice.modifypassclient). It answers change(arg0) with "0" (done)
// or, when told to refuse, "1", and keeps each arg0 it received.
package passwordportal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpServer;

public class PasswordPortal {

    /** The arg0 of each call, in the order received. */
    public static final List<String> received = new ArrayList<String>();

    /** The reply to every call: "0" done, "1" refused. */
    public static volatile String answer = "0";

    /** Serves http://127.0.0.1:port/ (any path) until stop(0). */
    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                String arg0 = f.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()))
                        .getElementsByTagNameNS("*", "arg0").item(0).getTextContent();
                synchronized (received) {
                    received.add(arg0);
                }
                System.out.println("PasswordPortal received: " + arg0);
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<changeResponse xmlns=\"http://www.openuri.org/\"><changeResult>" + answer
                    + "</changeResult></changeResponse></soap:Body></soap:Envelope>").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** java passwordportal.PasswordPortal [port] [answer] */
    public static void main(String[] args) throws Exception {
        if (args.length > 1)
            answer = args[1];
        start(args.length > 0 ? Integer.parseInt(args[0]) : 7777);
    }
}
