/*
 * Stand-in for the IMS identity server, which can't be had here; it is not the real service.
 * It answers GET /introspect as SecurityConfiguration expects: for "Authorization: Bearer <token>"
 * of a token listed in the token file, 200 with that principal as JSON; for any other or no
 * header, 401.
 *
 * Start: java stubs/ims/ImsStub.java <port> <token file>
 * Token file: one principal a line, "token;profileId;name;email;scope,scope"; # starts a comment.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class ImsStub {

  public static void main(final String[] args) throws IOException {
    Map<String, String> principals = new HashMap<>();
    for (String line : Files.readAllLines(Path.of(args[1]))) {
      if (!line.isBlank() && !line.startsWith("#")) {
        String[] fields = line.split(";", -1);
        principals.put("Bearer " + fields[0], principalJson(fields));
      }
    }
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
    server.createContext("/introspect", exchange -> {
      String body = "GET".equals(exchange.getRequestMethod())
          ? principals.get(exchange.getRequestHeaders().getFirst("Authorization")) : null;
      byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      exchange.sendResponseHeaders(body == null ? 401 : 200, body == null ? -1 : bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    System.out.println("IMS stand-in on http://localhost:" + args[0] + "/introspect with " + principals.size() + " tokens");
  }

  private static String principalJson(final String[] fields) {
    String scopes = Arrays.stream(fields[4].split(","))
        .filter(scope -> !scope.isBlank())
        .map(ImsStub::quote)
        .collect(Collectors.joining(","));
    return String.format("{\"profileId\":%s,\"name\":%s,\"email\":%s,\"applicationScopes\":[%s]}",
        Long.parseLong(fields[1]), quote(fields[2]), quote(fields[3]), scopes);
  }

  private static String quote(final String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
