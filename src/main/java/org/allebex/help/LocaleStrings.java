/*
 * Holds the message texts read from a locale file and turns & colour codes in any text into
 * Minecraft chat colours. ConfigLoader fills the public fields, and HelpFulPlugin passes them, and
 * help page lines, through checkColors before sending or logging.
 */
package org.allebex.help;

import org.bukkit.ChatColor;

public class LocaleStrings {
	public String generalError;
	
	// CONFIG ERRORS
	public String saveConfigError;
	public String saveLocaleError;
	public String invalidDBtypeError;
	
	//MySQL Errors
	public String mysqlDriverNotFound;
	public String mysqlUnableToLoadSQL;
	public String mysqlUnableToConnect;
	public String mysqlUnableToCreateTable;
	public String mysqlUnableToAccessTable;
	public String mysqlUnableToUpdate;
	public String mysqlUnableToGet;
	
	//Flatfile Errors
	public String flatfileUnableToOpen;
	
	// Other
	public String noPermissions;
	public String pageNotFound;
	
	// Logs
	public String pluginLoaded;
	public String mysqlConnectionSuccess;
	public String pluginReloaded;

	/**
	 * Every field starts as an empty string, so a message can still be sent, empty, before a
	 * locale is loaded or if loading fails.
	 */
	public LocaleStrings() {
		// CONFIG ERRORS
		generalError = "";
		saveConfigError = "";
		saveLocaleError = "";
		invalidDBtypeError = "";
		//MySQL Errors
		mysqlDriverNotFound = "";
		mysqlUnableToLoadSQL = "";
		mysqlUnableToConnect = "";
		mysqlUnableToCreateTable = "";
		mysqlUnableToAccessTable = "";
		mysqlUnableToUpdate = "";
		mysqlUnableToGet = "";
		//Flatfile Errors
		flatfileUnableToOpen = "";
		// Other
		noPermissions = "";
		pageNotFound = "";
		// Logs
		pluginLoaded = "";
		mysqlConnectionSuccess = "";
		pluginReloaded = "";
	}
	
	// Parse colors: replace '&' color codes with Minecraft formatting codes.
	public String checkColors(String input) {
		// Null becomes an empty string. Codes match case-sensitively, so &c is replaced but &C is
		// left as is, and any other & character is kept; "&cError &rok" becomes red "Error "
		// followed by a reset and "ok".
		String ret = input == null ? "" : input;
		ret = ret.replaceAll("\\&0", ChatColor.BLACK+"");
		ret = ret.replaceAll("\\&1", ChatColor.DARK_BLUE+"");
		ret = ret.replaceAll("\\&2", ChatColor.DARK_GREEN+"");
		ret = ret.replaceAll("\\&3", ChatColor.DARK_AQUA+"");
		ret = ret.replaceAll("\\&4", ChatColor.DARK_RED+"");
		ret = ret.replaceAll("\\&5", ChatColor.DARK_PURPLE+"");
		ret = ret.replaceAll("\\&6", ChatColor.GOLD+"");
		ret = ret.replaceAll("\\&7", ChatColor.GRAY+"");
		ret = ret.replaceAll("\\&8", ChatColor.DARK_GRAY+"");
		ret = ret.replaceAll("\\&9", ChatColor.BLUE+"");
		ret = ret.replaceAll("\\&a", ChatColor.GREEN+"");
		ret = ret.replaceAll("\\&b", ChatColor.AQUA+"");
		ret = ret.replaceAll("\\&c", ChatColor.RED+"");
		ret = ret.replaceAll("\\&d", ChatColor.LIGHT_PURPLE+"");
		ret = ret.replaceAll("\\&e", ChatColor.YELLOW+"");
		ret = ret.replaceAll("\\&f", ChatColor.WHITE+"");
		ret = ret.replaceAll("\\&k", ChatColor.MAGIC+"");
		ret = ret.replaceAll("\\&l", ChatColor.BOLD+"");
		ret = ret.replaceAll("\\&m", ChatColor.STRIKETHROUGH+"");
		ret = ret.replaceAll("\\&n", ChatColor.UNDERLINE+"");
		ret = ret.replaceAll("\\&o", ChatColor.ITALIC+"");
		ret = ret.replaceAll("\\&r", ChatColor.RESET+"");
		return ret;
	}
}
