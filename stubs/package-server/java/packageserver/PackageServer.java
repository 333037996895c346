// Replacement for the guide maker's package server, which can't be had: a small local HTTP server
// that serves the package list and the package zips, built from the guide folders of this project.
package packageserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET /packages.json: the template stubs/package-server/packages.json, each package given its
 * package_url and package_filesize (the real zip size) instead of its guide_folder.
 * GET /packages/<package_unique_id>.zip: that package's guide folder, zipped with its files at the
 * root. The folder is found from the working directory (the project root), or from the system
 * property packageserver.dir.
 */
public class PackageServer {

    protected HttpServer server;
    protected File dir = new File(System.getProperty("packageserver.dir", "stubs/package-server"));

    public static PackageServer start(int port) throws IOException {
        final PackageServer packageServer = new PackageServer();
        packageServer.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        packageServer.server.createContext("/packages.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                packageServer.sendList(exchange);
            }
        });
        packageServer.server.createContext("/packages/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                packageServer.sendZip(exchange);
            }
        });
        packageServer.server.start();
        return packageServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Package server on http://127.0.0.1:" + port + "/packages.json");
    }

    protected JsonObject readTemplate() throws IOException {
        String json = new String(Files.readAllBytes(new File(dir, "packages.json").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    protected void sendList(HttpExchange exchange) throws IOException {
        // URLs use the address the client reached this server by.
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + server.getAddress().getPort();
        }
        JsonObject list = readTemplate();
        for (JsonElement element : list.getAsJsonArray("packages")) {
            JsonObject description = element.getAsJsonObject();
            String folder = description.remove("guide_folder").getAsString();
            String id = description.get("package_unique_id").getAsString();
            description.addProperty("package_url", "http://" + host + "/packages/" + id + ".zip");
            description.addProperty("package_filesize", String.valueOf(zip(new File(dir, "guides/" + folder)).length));
        }
        send(exchange, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected void sendZip(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/packages/".length());
        for (JsonElement element : readTemplate().getAsJsonArray("packages")) {
            JsonObject description = element.getAsJsonObject();
            if ((description.get("package_unique_id").getAsString() + ".zip").equals(name)) {
                File folder = new File(dir, "guides/" + description.get("guide_folder").getAsString());
                send(exchange, 200, "application/zip", zip(folder));
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    protected byte[] zip(File folder) throws IOException {
        final Path root = folder.toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Path file : files) {
            zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
            zip.write(Files.readAllBytes(file));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    protected void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
