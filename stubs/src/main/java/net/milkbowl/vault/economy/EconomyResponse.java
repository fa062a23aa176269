// Stand-in for the Vault API: only the members the plug-in calls.
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public final double amount, balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() { return type == ResponseType.SUCCESS; }

    public enum ResponseType {
        SUCCESS, FAILURE, NOT_IMPLEMENTED
    }
}
