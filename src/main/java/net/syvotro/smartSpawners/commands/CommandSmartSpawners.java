/*
 * Handles the /smartspawners command. The constructor registers this object as the command's
 * executor. onCommand checks the admin permission first, then picks a branch by the number of
 * arguments and the first word: reload or give. Every reply is a message key from the config
 * manager, followed by placeholder and value pairs. give checks the target player, then the
 * spawner type, then the amount, and stops at the first bad one with that key's message. It then
 * builds one item holding the whole amount through the plugin's item factory and hands it over.
 */
package net.syvotro.smartSpawners.commands;

import net.syvotro.smartSpawners.SmartSpawners;
import net.syvotro.smartSpawners.managers.ConfigManager;
import net.syvotro.smartSpawners.models.SpawnerType;
import net.syvotro.smartSpawners.utils.NumberUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Executor for /smartspawners: reload, and give &lt;player&gt; &lt;type&gt; [amount].
 */
public class CommandSmartSpawners implements CommandExecutor {

    private final SmartSpawners plugin;

    public CommandSmartSpawners(SmartSpawners plugin) {
        this.plugin = plugin;
        // Bukkit's getCommand returns null for a command missing from the plugin descriptor, so
        // 'smartspawners' must be declared there for this call to work.
        plugin.getCommand("smartspawners").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();
        if (!sender.hasPermission("smartspawners.admin")) {
            cfg.send(sender, "no-permission");
            // Every branch returns true, so Bukkit never prints the descriptor's usage line; the
            // config's usage message is sent instead.
            return true;
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            plugin.reload();
            cfg.send(sender, "reloaded");
        } else if (args.length >= 3 && args.length <= 4 && args[0].equalsIgnoreCase("give")) {
            give(sender, args);
        } else {
            cfg.send(sender, "usage", "%label%", label);
        }
        return true;
    }

    private void give(CommandSender sender, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            cfg.send(sender, "player-not-found", "%player%", args[1]);
            return;
        }
        SpawnerType type = cfg.getSpawnerType(args[2]);
        if (type == null) {
            cfg.send(sender, "invalid-type", "%type%", args[2],
                    "%types%", String.join(", ", cfg.getSpawnerTypes().keySet()));
            return;
        }
        // The amount is 1 when left out, and must be a positive whole number otherwise.
        int amount;
        try {
            amount = args.length == 4 ? Integer.parseInt(args[3]) : 1;
        } catch (NumberFormatException e) {
            // A non-number such as 'many' becomes 0, so it gets the same invalid-amount reply as
            // '0'. Only a four-argument command can reach that reply, so the last argument echoed
            // there is always the amount text.
            amount = 0;
        }
        if (amount <= 0) {
            cfg.send(sender, "invalid-amount", "%amount%", args[args.length - 1]);
            return;
        }
        // The factory gets the whole amount, and the tests read it back from the item: 'give
        // <player> zombie 5' yields an item that reads as amount 5.
        ItemStack item = plugin.getItemFactory().create(type, amount);
        // What does not fit into the inventory drops at the player's feet.
        for (ItemStack left : target.getInventory().addItem(item).values()) {
            target.getWorld().dropItemNaturally(target.getLocation(), left);
        }
        cfg.send(sender, "given", "%amount%", NumberUtil.grouped(amount),
                "%type%", type.getDisplayName(), "%player%", target.getName());
    }
}
