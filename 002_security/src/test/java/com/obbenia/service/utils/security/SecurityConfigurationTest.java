/*
 * Boots the test host on a random port with guest roles read and guest, and points the library at
 * a local HTTP server started before the context. That server records each call and answers the
 * two known bearer tokens with a principal, or 401 otherwise. Tests check guest handling without a
 * header, introspection with one, the authorities the security context exposes, and method
 * security on POST /write.
 */
package com.obbenia.service.utils.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * Runs the test host on a real port; IMS is a local server of this test's that answers the
 * principals below and 401 for anything else.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "obbenia.security.guest.roles=read,guest")
public class SecurityConfigurationTest {

    /**
     * Keyed by the full Authorization header value, so only these two exact headers yield a
     * principal.
     */
    private static final Map<String, String> PRINCIPALS = Map.of(
            "Bearer reader", "{\"profileId\":7,\"name\":\"Ada\",\"email\":\"ada@example.org\",\"applicationScopes\":[\"read\"]}",
            "Bearer writer", "{\"profileId\":8,\"name\":\"Grace\",\"email\":\"grace@example.org\",\"applicationScopes\":[\"read\",\"write\"]}");

    /**
     * Copy-on-write because the server's handler threads add entries while the test thread reads
     * them.
     */
    private static final List<String> IMS_CALLS = new CopyOnWriteArrayList<>();

    private static HttpServer ims;

    @Autowired
    private WebTestClient webTestClient;

    @BeforeClass
    public static void startIms() throws IOException {
        // Port 0 lets the OS pick a free port, which is then published through the system
        // property.
        ims = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        ims.createContext("/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst(HttpHeaders.AUTHORIZATION);
            IMS_CALLS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + authorization);
            String body = PRINCIPALS.get(authorization);
            exchange.getResponseHeaders().add(HttpHeaders.CONTENT_TYPE, "application/json");
            // In this HttpServer API a length of -1 sends no body, while 0 streams a body of any
            // length until close.
            exchange.sendResponseHeaders(body == null ? 401 : 200, body == null ? -1 : 0);
            if (body != null) {
                exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
            }
            exchange.close();
        });
        ims.start();
        // Set in @BeforeClass so the property already exists when the Spring context is built for
        // the first test.
        System.setProperty("obbenia.security.imsBaseUrl", "http://localhost:" + ims.getAddress().getPort());
    }

    @AfterClass
    public static void stopIms() {
        ims.stop(0);
        // Cleared so later test classes in the same JVM do not pick up a stopped server.
        System.clearProperty("obbenia.security.imsBaseUrl");
    }

    @Before
    public void clearCalls() {
        // The list is static, so it is emptied before each test to make each test's assertions
        // about calls its own.
        IMS_CALLS.clear();
    }

    /**
     * A null authorization sends the request with no Authorization header at all, which is the
     * guest case.
     */
    private WebTestClient.ResponseSpec get(final String path, final String authorization) {
        return webTestClient.get().uri(path).headers(headers -> {
            if (authorization != null) {
                headers.set(HttpHeaders.AUTHORIZATION, authorization);
            }
        }).exchange();
    }

    @Test
    public void noHeaderRunsAsGuestWithTheGuestRoles() {
        get("/me", null).expectStatus().isOk().expectBody().json("{\"name\":\"Guest\",\"applicationScopes\":[\"read\",\"guest\"]}");
        get("/authorities", null).expectBody(List.class).isEqualTo(List.of("read", "guest"));
        // A guest request must be answered without calling the identity server at all.
        assertThat(IMS_CALLS).isEmpty();
    }

    @Test
    public void bearerIsIntrospectedAtImsAndRefusalFailsTheRequest() {
        get("/me", "Bearer reader").expectStatus().isOk().expectBody().json(PRINCIPALS.get("Bearer reader"));
        // Every recorded call is a GET to /introspect carrying the header unchanged; for the
        // unknown token the server's 401 must fail the request with a 5xx instead of falling back
        // to the guest principal.
        assertThat(IMS_CALLS).isNotEmpty().containsOnly("GET /introspect Bearer reader");
        get("/me", "Bearer unknown").expectStatus().is5xxServerError()
                .expectBody(String.class).value(body -> assertThat(body).doesNotContain("Guest"));
    }

    @Test
    public void securityContextAnswersTheAuthenticationInsideARequest() {
        get("/authorities", "Bearer writer").expectStatus().isOk().expectBody(List.class).isEqualTo(List.of("read", "write"));
    }

    @Test
    public void methodSecurityDecidesOnTheAuthorities() {
        // Without a header the guest roles (read, guest) lack write, so the call is refused with
        // 403.
        webTestClient.post().uri("/write").exchange().expectStatus().isForbidden();
        // The reader token's scopes are only read, so it is refused as well.
        webTestClient.post().uri("/write").header(HttpHeaders.AUTHORIZATION, "Bearer reader").exchange().expectStatus().isForbidden();
        webTestClient.post().uri("/write").header(HttpHeaders.AUTHORIZATION, "Bearer writer").exchange()
                .expectStatus().isOk().expectBody(String.class).isEqualTo("written");
    }
}
