package com.fendania.ezsuperpickaxes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder, loads the plug-in from its plugin.yml on the
 * class path as the server does, and lets Steve (no operator) join.
 */
abstract class ServerTest {

    /** What the update check reads as the published version; null fails the request. */
    static volatile String published;

    static {
        // Every HTTPS request of the tests is answered here, so nothing leaves this machine.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    @Override
                    public InputStream getInputStream() throws IOException {
                        if (published == null) throw new IOException("no answer");
                        return new ByteArrayInputStream(published.getBytes(StandardCharsets.UTF_8));
                    }

                    @Override
                    public void connect() {
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
    }

    @TempDir
    Path dir;
    Server server;
    EzSuperPickaxes plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir.toFile());
        plugin = (EzSuperPickaxes) server.load(getClass().getClassLoader());
        run("join Steve");
    }

    @AfterEach
    void stop() {
        run("stop");
    }

    String run(String line) {
        return server.console(line);
    }

    Player player(String name) {
        return server.getPlayer(name);
    }

    List<String> messages(String name) {
        return player(name).messages.stream().map(ChatColor::stripColor).toList();
    }

    String lastMessage(String name) {
        List<String> messages = messages(name);
        return messages.get(messages.size() - 1);
    }

    List<String> console() {
        return server.consoleMessages.stream().map(ChatColor::stripColor).toList();
    }

    File dataFile(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    /** Sets each path to its value in config.yml, then reloads. */
    void set(Object... pathsAndValues) throws IOException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        config.save(dataFile("config.yml"));
        run("ezsp reload");
    }
}
