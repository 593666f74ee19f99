/* Stand-in for the Vault API (economy), which cannot be had here: balances kept in memory per player. */
package net.milkbowl.vault.economy;

public class EconomyResponse {
	public static enum ResponseType {
		SUCCESS, FAILURE
	}

	public final double amount;
	public final double balance;
	public final ResponseType type;
	public final String errorMessage;

	public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
		this.amount = amount;
		this.balance = balance;
		this.type = type;
		this.errorMessage = errorMessage;
	}

}
