/* Stand-in for the Vault API (economy), which cannot be had here: the answer to a deposit or withdrawal (the plug-in never reads it). */
package net.milkbowl.vault.economy;

public class EconomyResponse {
}
