/*
 * Reads config.yml and the chosen locale file into the public fields of the plugin object passed
 * in. loadConfig is the entry point: it makes sure config.yml exists, checks the locale against
 * the locales bundled in the plugin jar, loads that locale's messages, then checks the database
 * type and copies the MySQL settings. A bad locale is replaced with "en" and a bad database type
 * with "flat", and both replacements are written back to config.yml. The locale is loaded before
 * the database type is checked because that check's warning uses a message read from the locale.
 */
package org.allebex.help;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigLoader {

	/**
	 * The plugin whose config, data folder, logger and public fields this loader reads and fills
	 * in.
	 */
	HelpFulPlugin plugin;
		
	public ConfigLoader(HelpFulPlugin pluginObj) {
		plugin = pluginObj;
	}
	
	public void loadConfig() {
		// Create the config.yml file if it is missing.
		File config = new File(plugin.getDataFolder(), "config.yml");
		if(!config.exists()) {
			plugin.getLogger().info("File 'config.yml' not found, creating a new one");
		}
		// saveDefaultConfig copies the bundled config.yml only when none exists, so an existing
		// file is kept; reloadConfig then rereads it from disk so edits made since the last load
		// are seen.
		plugin.saveDefaultConfig();
		// Load config.yml file.
		plugin.reloadConfig();
		FileConfiguration conf = plugin.getConfig();
		
		// Parse Locale to load.
		String locale = conf.getString("locale");
		// checkLocale returns false both for a missing locale key (null) and for a locale with no
		// bundled file, so both fall back to "en"; conf.set makes that fallback persist when
		// saveConfig runs at the end.
		if(!checkLocale(locale)) {
			plugin.getLogger().warning("Invalid value for 'locale': '" + locale + "', switching to 'en'");
			locale = "en";
			conf.set("locale", "en");
		}
		
		// Load selected locale.
		loadLocale(locale);
		
		// Parse DB Type.
		String dbTypeS = conf.getString("database.type");
		HelpFulPlugin.dbTypes dbT = checkDBType(dbTypeS);
		// The warning text comes from the locale loaded just above, with %1 replaced by the
		// rejected value; database.type "sqlite" gives the invalidDBtype message with sqlite in
		// place of %1.
		if(dbT == null){
			plugin.getLogger().warning(plugin.messages.checkColors(plugin.messages.invalidDBtypeError).replaceAll("\\%1", dbTypeS));
			dbTypeS = "flat";
			conf.set("database.type", "flat");
			dbT = HelpFulPlugin.dbTypes.FLAT;
		}
		plugin.dbType = dbT;
		// The MySQL settings are copied whatever the database type is; a missing mysql.port reads
		// as 0.
		plugin.mysql_host = conf.getString("mysql.host");
		plugin.mysql_port = conf.getInt("mysql.port");
		plugin.mysql_dbname = conf.getString("mysql.name");
		plugin.mysql_helptable = conf.getString("mysql.help_table");
		plugin.mysql_helpoptable = conf.getString("mysql.helpop_table");
		plugin.mysql_user = conf.getString("mysql.user");
		plugin.mysql_password = conf.getString("mysql.password");
		
		// Save configurations.
		plugin.saveConfig();
	}
	
	/**
	 * Maps the config text to a database type by exact, case-sensitive match: "flat" gives FLAT,
	 * "mysql" gives MYSQL, and any other value, such as "MySQL", gives null, which loadConfig
	 * treats as invalid.
	 */
	private HelpFulPlugin.dbTypes checkDBType(String dbTypeS) {
		HelpFulPlugin.dbTypes ret = null;
		
		switch(dbTypeS) {
		case "flat":
			ret = HelpFulPlugin.dbTypes.FLAT;
			break;
		case "mysql":
			ret = HelpFulPlugin.dbTypes.MYSQL;
			break;
		}
		
		return ret;
	}
	
	@SuppressWarnings("deprecation")
	private void loadLocale(String locale) {
		FileConfiguration localeConfig = null;
		String localeDir = plugin.getDataFolder()+"/locales";
		String localeFileName = locale + ".yml";
		// For locale "en" the file is locales/en.yml under the data folder; if it is absent, the
		// copy at the same path inside the jar is written there, with overwriting allowed.
		File localeFile = new File(localeDir, localeFileName);
		if(!localeFile.exists()) {
			plugin.saveResource("locales/"+localeFileName, true);
		}
		// Any exception while loading or applying the locale is dropped, so the messages keep
		// their earlier values, which on enable are the empty strings from LocaleStrings.
		try {
			localeConfig = YamlConfiguration.loadConfiguration(localeFile);
			getLocales(localeConfig, localeFile);
		}
		catch(Exception e){}
	}
	
	/**
	 * Copies each message key from the locale YAML into the matching field of plugin.messages,
	 * then writes the value back under the same key. Each read falls back to the configuration's
	 * defaults if it throws. Keys sit under errors. and messages.; adding a message means adding a
	 * field to LocaleStrings and one read/set pair here.
	 */
	private void getLocales(FileConfiguration localeConfig, File localeFile) {
		// Errors
		if(localeConfig==null){ loadConfig(); }
		try{plugin.messages.generalError = localeConfig.getString("errors.generalerror");}
		catch(Exception e){ plugin.messages.generalError = localeConfig.getDefaults().getString("errors.generalerror"); }
		localeConfig.set("errors.generalerror", plugin.messages.generalError);
		try{plugin.messages.saveConfigError = localeConfig.getString("errors.saveconfig");}
		catch(Exception e){ plugin.messages.saveConfigError = localeConfig.getDefaults().getString("errors.saveconfig"); }
		localeConfig.set("errors.saveconfig", plugin.messages.saveConfigError);
		try{plugin.messages.saveLocaleError = localeConfig.getString("errors.savelocale");}
		catch(Exception e){ plugin.messages.saveLocaleError = localeConfig.getDefaults().getString("errors.savelocale"); }
		localeConfig.set("errors.savelocale", plugin.messages.saveLocaleError);
		try{plugin.messages.invalidDBtypeError = localeConfig.getString("errors.invalidDBtype");}
		catch(Exception e){ plugin.messages.invalidDBtypeError = localeConfig.getDefaults().getString("errors.invalidDBtype"); }
		localeConfig.set("errors.invalidDBtype", plugin.messages.invalidDBtypeError);
		try{plugin.messages.mysqlDriverNotFound = localeConfig.getString("errors.mysql_drivernotfound");}
		catch(Exception e){ plugin.messages.mysqlDriverNotFound = localeConfig.getDefaults().getString("errors.mysql_drivernotfound"); }
		localeConfig.set("errors.mysql_drivernotfound", plugin.messages.mysqlDriverNotFound);
		try{plugin.messages.mysqlUnableToLoadSQL = localeConfig.getString("errors.mysql_unabletoloadsql");}
		catch(Exception e){ plugin.messages.mysqlUnableToLoadSQL = localeConfig.getDefaults().getString("errors.mysql_unabletoloadsql"); }
		localeConfig.set("errors.mysql_unabletoloadsql", plugin.messages.mysqlUnableToLoadSQL);
		try{plugin.messages.mysqlUnableToConnect = localeConfig.getString("errors.mysql_unabletoconnect");}
		catch(Exception e){ plugin.messages.mysqlUnableToConnect = localeConfig.getDefaults().getString("errors.mysql_unabletoconnect"); }
		localeConfig.set("errors.mysql_unabletoconnect", plugin.messages.mysqlUnableToConnect);
		try{plugin.messages.mysqlUnableToCreateTable = localeConfig.getString("errors.mysql_unabletocreatetable");}
		catch(Exception e){ plugin.messages.mysqlUnableToCreateTable = localeConfig.getDefaults().getString("errors.mysql_unabletocreatetable"); }
		localeConfig.set("errors.mysql_unabletocreatetable", plugin.messages.mysqlUnableToCreateTable);
		try{plugin.messages.mysqlUnableToAccessTable = localeConfig.getString("errors.mysql_unabletoaccesstable");}
		catch(Exception e){ plugin.messages.mysqlUnableToAccessTable = localeConfig.getDefaults().getString("errors.mysql_unabletoaccesstable"); }
		localeConfig.set("errors.mysql_unabletoaccesstable", plugin.messages.mysqlUnableToAccessTable);
		try{plugin.messages.mysqlUnableToUpdate = localeConfig.getString("errors.mysql_unabletoupdate");}
		catch(Exception e){ plugin.messages.mysqlUnableToUpdate = localeConfig.getDefaults().getString("errors.mysql_unabletoupdate"); }
		localeConfig.set("errors.mysql_unabletoupdate", plugin.messages.mysqlUnableToUpdate);
		try{plugin.messages.mysqlUnableToGet = localeConfig.getString("errors.mysql_unabletoget");}
		catch(Exception e){ plugin.messages.mysqlUnableToGet = localeConfig.getDefaults().getString("errors.mysql_unabletoget"); }
		localeConfig.set("errors.mysql_unabletoget", plugin.messages.mysqlUnableToGet);
		try{plugin.messages.flatfileUnableToOpen = localeConfig.getString("errors.flatfile_unabletoopen");}
		catch(Exception e){ plugin.messages.flatfileUnableToOpen = localeConfig.getDefaults().getString("errors.flatfile_unabletoopen"); }
		localeConfig.set("errors.flatfile_unabletoopen", plugin.messages.flatfileUnableToOpen);
		try{plugin.messages.noPermissions = localeConfig.getString("errors.notenoughpermissions");}
		catch(Exception e){ plugin.messages.noPermissions = localeConfig.getDefaults().getString("errors.notenoughpermissions"); }
		localeConfig.set("errors.notenoughpermissions", plugin.messages.noPermissions);
		try{plugin.messages.pageNotFound = localeConfig.getString("errors.pagenotfound");}
		catch(Exception e){ plugin.messages.pageNotFound = localeConfig.getDefaults().getString("errors.pagenotfound"); }
		localeConfig.set("errors.pagenotfound", plugin.messages.pageNotFound);
		// Informational messages
		try{plugin.messages.pluginLoaded = localeConfig.getString("messages.pluginloaded");}
		catch(Exception e){ plugin.messages.pluginLoaded = localeConfig.getDefaults().getString("messages.pluginloaded"); }
		localeConfig.set("messages.pluginloaded", plugin.messages.pluginLoaded);
		try{plugin.messages.mysqlConnectionSuccess = localeConfig.getString("messages.mysql_connectionsuccessful");}
		catch(Exception e){ plugin.messages.mysqlConnectionSuccess = localeConfig.getDefaults().getString("messages.mysql_connectionsuccessful"); }
		localeConfig.set("messages.mysql_connectionsuccessful", plugin.messages.mysqlConnectionSuccess);
		try{plugin.messages.pluginReloaded = localeConfig.getString("messages.pluginreloaded");}
		catch(Exception e){ plugin.messages.pluginReloaded = localeConfig.getDefaults().getString("messages.pluginreloaded"); }
		localeConfig.set("messages.pluginreloaded", plugin.messages.pluginReloaded);
		
		// Save Config.
		localeFile.delete();
		try {
			localeFile.createNewFile();
			localeConfig.save(localeFile);
		} catch (IOException e) {
			// The text logged here was itself read from this locale a few lines above.
			plugin.getLogger().severe(plugin.messages.saveLocaleError);
		}
	}
	
	/**
	 * Tells whether the jar holding HelpFulPlugin has an entry locales/<locale>.yml, reading the
	 * jar entry by entry. Each name under locales/ loses that prefix and its first .yml, so
	 * locales/fr.yml becomes fr and is compared case-sensitively with the requested locale.
	 * Returns false when the jar location is unknown, reading fails, or no entry matches; the
	 * whole jar is read even after a match.
	 */
	private boolean checkLocale(String locale) {
		CodeSource src = HelpFulPlugin.class.getProtectionDomain().getCodeSource();
		if(src != null) {
			URL jar = src.getLocation();
			try {
				ZipInputStream zip = new ZipInputStream(jar.openStream());
				boolean ret = false;
				ZipEntry e;
				while(true) {
					e = zip.getNextEntry();
					if(e == null)
						break;
					String name = e.getName();
					if(name.startsWith("locales/")) {
						name = name.replaceFirst("locales\\/", "").replaceFirst("\\.yml", "");
						if(name.equals(locale)) {
							ret = true;
						}
					}
				}
				return ret;
			} catch (IOException e1) {
				return false;
			}
		}
		return false;
	}
}
