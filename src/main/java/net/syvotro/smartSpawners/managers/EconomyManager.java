package net.syvotro.smartSpawners.managers;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Pays players through the Vault economy registered with the server's services.
 */
public class EconomyManager {

    private Economy economy;

    /** Looks up the registered Vault economy; true once one is found. */
    public boolean setupEconomy() {
        try {
            RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
            this.economy = provider != null ? provider.getProvider() : null;
        } catch (NoClassDefFoundError e) {
            // Vault is a soft dependency: without it there is no economy.
            this.economy = null;
        }
        return this.economy != null;
    }

    /** True when an economy is available; looks again while none was found. */
    public boolean hasEconomy() {
        return this.economy != null || setupEconomy();
    }

    /** Deposits the amount; true when the deposit succeeded. */
    public boolean addMoney(Player player, double amount) {
        return hasEconomy() && this.economy.depositPlayer(player, amount).transactionSuccess();
    }
}
