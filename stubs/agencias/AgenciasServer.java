// Stand-in for the agencias web page, which can't be had here. It answers
// GET /agencias-mpeso.php?d=N with an HTML table: a header row, then a row (number, name, address)
// per line of the data file whose first column is N. The data file has a line per sale point:
// page number d, name and address, separated by tabs; it is read again on every request.
// Start: java stubs/agencias/AgenciasServer.java PORT DATA_FILE
package agencias;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AgenciasServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Agencias on http://localhost:" + server.getAddress().getPort() + "/agencias-mpeso.php?d=");
    }

    /** Serves the data file on localhost; port 0 takes a free one. */
    public static HttpServer start(int port, Path datos) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/agencias-mpeso.php", ex -> {
            String pagina = String.valueOf(ex.getRequestURI().getQuery());
            StringBuilder html = new StringBuilder("<html><body><table><tr><th>No.</th><th>Nombre</th><th>Direcci\u00f3n</th></tr>");
            int n = 0;
            for (String linea : Files.readAllLines(datos)) {
                String[] c = linea.replace("&", "&amp;").replace("<", "&lt;").split("\t");
                if (c.length == 3 && pagina.equals("d=" + c[0]))
                    html.append("<tr><td>").append(++n).append("</td><td>").append(c[1]).append("</td><td>").append(c[2]).append("</td></tr>");
            }
            byte[] cuerpo = html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, cuerpo.length);
            ex.getResponseBody().write(cuerpo);
            ex.close();
        });
        server.start();
        return server;
    }
}
