// Stand-in for the Vault API: only the members the plug-in calls.
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public final ResponseType type;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.type = type;
    }

    public boolean transactionSuccess() { return type == ResponseType.SUCCESS; }

    public enum ResponseType {
        SUCCESS, FAILURE
    }
}
