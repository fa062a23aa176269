package net.syvotro.smartSpawners.gui;

import java.util.Locale;

/**
 * Actions a menu button can trigger. Configs reference these by
 * case-insensitive name.
 */
public enum GuiAction {

    /** Opens the spawner's item storage. */
    OPEN_STORAGE,
    /** Returns to the main menu. */
    MAIN_MENU,
    /** Sells the storage and collects the stored XP. */
    SELL_AND_COLLECT,
    /** Collects the stored XP. */
    COLLECT_XP,
    /** Sells the whole storage. */
    SELL_ALL,
    /** Opens the sell confirmation screen. */
    OPEN_SELL_CONFIRM,
    /** Confirms the sell from the confirmation screen. */
    CONFIRM_SELL,
    /** Cancels the sell. */
    CANCEL_SELL,
    /** Previous storage page. */
    PREVIOUS_PAGE,
    /** Next storage page. */
    NEXT_PAGE,
    /** Drops the current storage page. */
    DROP_PAGE,
    /** Closes the menu. */
    CLOSE;

    /** Parses a config value, accepting a few common spellings. */
    public static GuiAction parse(String value) {
        // Null or blank input yields null, so callers must handle a missing action.
        if (value == null || value.isBlank()) {
            return null;
        }
        // Locale.ROOT avoids locale-specific case rules. For example, " sell-all " becomes
        // "SELL_ALL" and "next page" becomes "NEXT_PAGE".
        String key = value.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        return switch (key) {
            // Aliases are matched before the enum lookup. Note that "DROP_ALL" drops only the
            // current page.
            case "COLLECT_EXP" -> COLLECT_XP;
            case "SELL_AND_EXP" -> SELL_AND_COLLECT;
            case "DROP_ALL" -> DROP_PAGE;
            case "BACK" -> MAIN_MENU;
            case "PREV_PAGE" -> PREVIOUS_PAGE;
            case "CONFIRM" -> CONFIRM_SELL;
            case "CANCEL", "DECLINE" -> CANCEL_SELL;
            default -> {
                try {
                    // An unrecognised name yields null instead of throwing.
                    yield GuiAction.valueOf(key);
                } catch (IllegalArgumentException ex) {
                    yield null;
                }
            }
        };
    }
}
