package net.syvotro.smartSpawners.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

public final class ColorUtil {

    /** "&#rrggbb" hex colours. */
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");

    private ColorUtil() {
    }

    /** Turns '&' codes and "&#rrggbb" hex colours into section-sign colours. */
    public static String color(String text) {
        if (text == null) {
            return "";
        }
        // Hex colours go first, so their '&' is not read as a plain colour code.
        Matcher matcher = HEX.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(ChatColor.of("#" + matcher.group(1)).toString()));
        }
        matcher.appendTail(sb);
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }
}
