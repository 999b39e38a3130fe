/*
 * Serves text help pages through /help and /helpop and reloads itself through /helpreload. On each
 * enable it resets its public fields, has ConfigLoader fill them from config.yml and the locale,
 * then asks a Database of the configured type for the two page lists. Commands are answered from
 * those in-memory lists, and every message sent goes through messages.checkColors to turn & colour
 * codes into chat colours.
 */
package org.allebex.help;

import com.google.common.base.Joiner;

import java.util.ArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.allebex.help.db.Database;

public class HelpFulPlugin extends JavaPlugin {
	// CONFIG STRINGS
	public LocaleStrings messages;
	/**
	 * dbType and the mysql_ fields are set by ConfigLoader; the two page lists come from the
	 * Database in onEnable.
	 */
	public dbTypes dbType;
	public String mysql_host;
	public int mysql_port;
	public String mysql_dbname;
	public String mysql_helptable;
	public String mysql_helpoptable;
	public String mysql_user;
	public String mysql_password;
	public ArrayList<HelpPage> helpPages;
	public ArrayList<HelpPage> helpOPPages;
	public enum dbTypes {
		FLAT, MYSQL;
	}
	
	// Reset every variable for reloads.
	private void resetVariables() {
		// Called first on every enable, so a /helpreload starts from empty messages, FLAT and
		// empty page lists rather than from the previous run's values.
		messages = new LocaleStrings();
		dbType = dbTypes.FLAT;
		mysql_host = "";
		mysql_port = 0;
		mysql_dbname = "";
		mysql_helptable = "";
		mysql_helpoptable = "";
		mysql_user = "";
		mysql_password = "";
		helpPages = new ArrayList<HelpPage>();
		helpOPPages = new ArrayList<HelpPage>();
	}
	
	public void onEnable() {
		resetVariables();
		ConfigLoader conf = new ConfigLoader(this);
		conf.loadConfig();
		
		// If the database cannot be set up or read, its exception message is logged and the plugin
		// disables itself, which /helpreload later sees as isEnabled() being false.
		try{
			Database db = new Database(this, this.dbType);
			
			// Create Help Page list.
			helpPages = db.readAllHelp();
			// Create HelpOP Page list.
			helpOPPages = db.readAllHelpOP();
		}
		catch(Exception e) {
			getLogger().warning(e.getMessage());
			setEnabled(false);
			return;
		}
		
		getLogger().info(messages.checkColors(messages.pluginLoaded));
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("help")) {
			return this.checkSubCommand(args, sender);
		}
		if(cmd.getName().equalsIgnoreCase("helpop")) {
			return this.checkSubCommand(args, sender, true);
		}
		if(cmd.getName().equalsIgnoreCase("helpreload")) {
			if(sender.hasPermission("help.*") || sender.hasPermission("help.op")) {
				// Disabling and then enabling through the plugin loader runs onEnable again,
				// reloading config, locale and pages; isEnabled() afterwards shows whether that
				// worked.
				this.getPluginLoader().disablePlugin(this);
				this.getPluginLoader().enablePlugin(this);
				sender.sendMessage(messages.checkColors(isEnabled() ? messages.pluginReloaded : messages.generalError));
			}
			else {
				sender.sendMessage(messages.checkColors(messages.noPermissions));
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Sends the lines of the first page, in list order, whose subCommand matches the joined
	 * arguments. Underscores in stored names count as spaces and case is ignored, so /help Rules 2
	 * matches a page named rules_2; with no arguments the page named 1 is shown. Every path
	 * returns true, so Bukkit never prints the command's usage text.
	 */
	private boolean checkSubCommand(String[] args, CommandSender sender, boolean isHelpOP) {
		boolean ret = false;

		boolean validSC = false;
		String subC = Joiner.on(" ").join(args);
		if(!isHelpOP){
			// Permission Check.
			if(sender.hasPermission("help.default")) {
				for(int i = 0; i < helpPages.size(); i++){
					String dbSubC = helpPages.get(i).subCommand.replaceAll("_", " ");
					ArrayList<String> lines = helpPages.get(i).lines;
					
					// Read as (no arguments and page "1") or exact match, because && binds tighter
					// than ||; a page with an empty name also matches no arguments.
					if(subC.length()==0 && dbSubC.equalsIgnoreCase("1") || subC.equalsIgnoreCase(dbSubC)) {
						for(int j = 0; j < lines.size(); j++){
							sender.sendMessage(messages.checkColors(lines.get(j)));
						}
						validSC = true;
						ret = true;
						break;
					}
				}
				// If no subcommand is found at all.
				if(!validSC){
					ret = true;
					sender.sendMessage(messages.checkColors(messages.pageNotFound));
				}
			}
			else {// No Permission message.
				ret = true;
				sender.sendMessage(messages.checkColors(messages.noPermissions));
			}
		}
		else {
			// Permission Check.
			if(sender.hasPermission("help.*") || sender.hasPermission("help.op")) {
				for(int i = 0; i < helpOPPages.size(); i++){
					String dbSubC = helpOPPages.get(i).subCommand.replaceAll("_", " ");
					ArrayList<String> lines = helpOPPages.get(i).lines;
					
					if(subC.length()==0 && dbSubC.equalsIgnoreCase("1") || subC.equalsIgnoreCase(dbSubC)) {
						for(int j = 0; j < lines.size(); j++){
							sender.sendMessage(messages.checkColors(lines.get(j)));
						}
						validSC = true;
						ret = true;
						break;
					}
				}
				// If no subcommand is found at all.
				if(!validSC){
					ret = true;
					sender.sendMessage(messages.checkColors(messages.pageNotFound));
				}
			}
			else {// No Permission message.
				ret = true;
				sender.sendMessage(messages.checkColors(messages.noPermissions));
			}
		}
				
		return ret;
	}
	private boolean checkSubCommand(String[] args, CommandSender sender) {
		return checkSubCommand(args, sender, false);
	}
	
	/**
	 * Builds one line per list in the form {[sub - (line)(line)][...]} and logs both at info
	 * level.
	 */
	private void test() {
		// List all help pages.
		String s = "{";
		for(int i = 0; i < helpPages.size(); i++) {
			HelpPage e = helpPages.get(i);
			s+="["+e.subCommand+" - ";
			for(int j = 0; j < e.lines.size(); j++) {
				s+="("+e.lines.get(j)+")";
			}
			s+="]";
		}
		s+="}";
		String s1 = "{";
		for(int i = 0; i < helpOPPages.size(); i++) {
			HelpPage e = helpOPPages.get(i);
			s1+="["+e.subCommand+" - ";
			for(int j = 0; j < e.lines.size(); j++) {
				s1+="("+e.lines.get(j)+")";
			}
			s1+="]";
		}
		s1+="}";
		getLogger().info(s);
		getLogger().info(s1);
	}
}
