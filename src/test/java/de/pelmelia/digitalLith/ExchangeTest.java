/*
 * Serves the files under stubs/exchange on a fixed loopback port with the JDK's HTTP server. One
 * test reads the exchange preset list and imports presets from it; the other checks which version
 * the version check reads. Any path under /newer/ is answered with a fixed version string instead
 * of a file, and a path with no file gets a 404. The version base URL is set through a system
 * property, which is cleared when the class ends.
 */
package de.pelmelia.digitalLith;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** Preset exchange and version check against stubs/exchange, served on loopback. */
class ExchangeTest {

    static HttpServer server;

    @BeforeAll
    static void serve(@TempDir Path dir) throws Exception {
        Util.initializeUtil(dir.toString());
        ProxyConfig.init();
        Path root = Path.of("stubs", "exchange");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every path under /newer/ gets the same one-line body, so the check reads a version
            // other than the current one.
            byte[] body = path.startsWith("/newer/") ? "1234abcd\n".getBytes() : null;
            Path file = root.resolve(path.substring(1));
            if (body == null && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
            // A length of -1 tells the server that no body follows, which fits a 404 with nothing
            // to write.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        System.clearProperty("digitalLith.versionBase");
    }

    @Test
    void listsAndImportsExchangePresets() throws Exception {
        List<ExchangePresetDescriptor> list = Util.readExchangePresetsList();
        assertEquals(List.of("p0001:Classic:Soft Lith", "p0002:Classic:Hard Lith", "p0003:Toned:Warm Brown"),
                list.stream().map(d -> d.getId() + ":" + d.getCategory() + ":" + d.getName()).collect(Collectors.toList()));

        // An empty result means the import found no clash.
        assertTrue(Util.importExchangePreset("p0002", "From Exchange").isEmpty());
        Preset imported = PresetManager.getInstance().getPreset(new PresetId("From Exchange", "Hard Lith"));
        // 140 is the development time written in the served file for p0002.
        assertEquals(140, imported.getParameters().getDevelopmentTime());
        // the same preset again clashes and comes back for the replace-or-rename question
        assertEquals(1, Util.importExchangePreset("p0002", "From Exchange").size());

        // An id with no served file gets a 404, which must surface as an exception.
        assertThrows(Exception.class, () -> Util.importExchangePreset("p9999", "From Exchange"));
    }

    @Test
    void versionCheckReadsTheServedVersion() {
        System.setProperty("digitalLith.versionBase", "http://127.0.0.1:18765/");
        // With the plain base, the served file must hold the running program's version.
        assertEquals(DigitalLithVersion.getDigitalLithVersionForCheck(), Util.readLatestVersion(), "up to date");
        System.setProperty("digitalLith.versionBase", "http://127.0.0.1:18765/newer/");
        assertEquals("1234abcd", Util.readLatestVersion(), "a new version");
        System.setProperty("digitalLith.versionBase", "http://127.0.0.1:18765/missing/");
        // A 404 for the version makes the check return null.
        assertNull(Util.readLatestVersion());
    }
}
