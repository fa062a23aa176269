/*
 * Checks the configured license key against a remote HTTP endpoint and stores the outcome in a
 * flag that isValidated reads. A missing, empty or placeholder key is marked invalid at once, with
 * no request. Any other key is sent as a GET on a background task, so the flag changes some time
 * after checkLicense returns. firstTime only decides whether success or the invalid-license banner
 * is printed; the flag is set on every path.
 */
package net.syvotro.smartSpawners.managers;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.syvotro.smartSpawners.SmartSpawners;
import net.syvotro.smartSpawners.utils.ColorUtil;

import org.bukkit.command.CommandSender;

public class LicenseManager {

    private final SmartSpawners plugin;
    /**
     * Stays false until a check succeeds, and is written from the background task.
     */
    private boolean validated = false;
    private final HttpClient httpClient;

    public LicenseManager(SmartSpawners plugin) {
        this.plugin = plugin;
        // One client is reused for every check, and connection setup times out after ten seconds.
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .build();
    }

    public boolean isValidated() {
        return validated;
    }

    public void checkLicense(boolean firstTime) {
        String licenseKey = plugin.getConfig().getString("license-key", "PUT THE LICENSE KEY HERE");

        // The placeholder is matched case-insensitively, so a key left as the lower-case
        // placeholder text also counts as missing.
        if (licenseKey == null || licenseKey.isEmpty() || licenseKey.equalsIgnoreCase("PUT THE LICENSE KEY HERE")) {
            validated = false;
            if (firstTime) {
                sendConsoleErrorMessage();
            }
            return;
        }

        // The key is URL-encoded so that characters such as spaces or '&' stay inside the query
        // value.
        String url = "https://license.example/?key=" + URLEncoder.encode(licenseKey, StandardCharsets.UTF_8);

        // runAsync with no executor runs on the common fork-join pool, so the calling thread is
        // not blocked by the request.
        CompletableFuture.runAsync(() -> {
            try {
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(url))
                        .GET()
                        .build();

                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                // A key is accepted only if the status is 200 and the body contains the exact text
                // "active":true. A body with a space after the colon does not match.
                if (response.statusCode() == 200 && response.body().contains("\"active\":true")) {
                    validated = true;
                    if (firstTime) {
                        plugin.getLogger().info("License validated successfully!");
                    }
                } else {
                    validated = false;
                    if (firstTime) {
                        sendConsoleErrorMessage();
                    }
                }
            } catch (Exception e) {
                // Network and request failures mark the key invalid and log a warning whatever
                // firstTime is.
                validated = false;
                plugin.getLogger().warning("Failed to validate license: " + e.getMessage());
            }
        });
    }

    /**
     * Sends the same five-line banner as the console version, but to a given sender.
     */
    public void sendErrorMessage(CommandSender sender) {
            sender.sendMessage(ColorUtil.color("&4&l==============================================="));
            sender.sendMessage(ColorUtil.color("&c&l             INVALID LICENSE!"));
            sender.sendMessage(ColorUtil.color("&e&l You must be in our Discord server to use this plugin."));
            sender.sendMessage(ColorUtil.color("&f&l Get your FREE license at: &b&l&nhttps://support.example/license"));
            sender.sendMessage(ColorUtil.color("&4&l==============================================="));

    }

    private void sendConsoleErrorMessage() {
        org.bukkit.Bukkit.getConsoleSender().sendMessage(ColorUtil.color("&4&l==============================================="));
        org.bukkit.Bukkit.getConsoleSender().sendMessage(ColorUtil.color("&c&l             INVALID LICENSE!"));
        org.bukkit.Bukkit.getConsoleSender().sendMessage(ColorUtil.color("&e&l You must be in our Discord server to use this plugin."));
        org.bukkit.Bukkit.getConsoleSender().sendMessage(ColorUtil.color("&f&l Get your FREE license at: &b&l&nhttps://support.example/license"));
        org.bukkit.Bukkit.getConsoleSender().sendMessage(ColorUtil.color("&4&l==============================================="));
    }
}
