// Stand-in for the ERP's SOAP service TOERP (operation tranXML), which is an outside server.
// It answers "0" (received) to each call and keeps the arg0 it received.
package erp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ErpStandIn {

    /** the arg0 of each tranXML call received, in order */
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ErpStandIn::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            String arg0 = doc.getElementsByTagNameNS("http://www.openuri.org/", "arg0").item(0).getTextContent();
            received.add(arg0);
            System.out.println("ERP tranXML: " + arg0);
            String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<tranXMLResponse xmlns=\"http://www.openuri.org/\"><tranXMLResult>0</tranXMLResult></tranXMLResponse>"
                + "</soap:Body></soap:Envelope>";
            byte[] out = reply.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    /** java erp.ErpStandIn [port]: serves until stopped (the port of <erp address> in properties.xml) */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 7781);
    }
}
