/*
 * Loads one YAML file from the plugin's data folder and turns each top-level key into a help page
 * whose lines are that key's string list. If the file is missing, the constructor first writes it
 * from the bundled help_example.yml, then loads it. readAll works only on the configuration loaded
 * here and never reads the file again.
 */
package org.allebex.help.db.flat;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.allebex.help.HelpFulPlugin;
import org.allebex.help.HelpPage;

public class Database {
	private HelpFulPlugin plugin;
	private File helpFile = null;
	private String filename;
	private YamlConfiguration conf;

	public Database(HelpFulPlugin plugin, String filename) throws Exception {
		boolean error = false;
		this.plugin = plugin;
		this.filename = filename;
		conf = new YamlConfiguration();
		helpFile = new File(this.plugin.getDataFolder(), this.filename);
		if (!helpFile.exists()) {
			// Se il file non esiste, copia quello di default
			InputStream exampleHelp = this.plugin.getResource("help_example.yml");
			YamlConfiguration yml = YamlConfiguration.loadConfiguration(exampleHelp);
			yml.save(helpFile);
		}
		// Leggi il file
		try {
			// Any load failure is turned into the localized "unable to open" message, with %1
			// replaced by the file name.
			conf.load(helpFile);
		} catch (Exception e) {
			error = true;
		}
		if (error)
			throw new Exception(plugin.messages.checkColors(plugin.messages.flatfileUnableToOpen).replaceAll("\\%1", filename));
	}// Costruttore

	public ArrayList<HelpPage> readAll() {
		ArrayList<HelpPage> ret = new ArrayList<HelpPage>();
		if (conf != null) {
			// false limits the keys to the top level, so children of a nested section do not
			// become pages of their own; a key that holds no list gets an empty line list from
			// getStringList.
			Set<String> keys = conf.getKeys(false);
			List<String> arrKeys = new ArrayList<String>(keys);
			for (int i = 0; i < arrKeys.size(); i++) {
				HelpPage curPage = new HelpPage();
				curPage.subCommand = arrKeys.get(i);
				List<String> lines = conf.getStringList(arrKeys.get(i));
				curPage.lines = (ArrayList<String>) lines;
				ret.add(curPage);
			}// for
			return ret;
		} // if
		return ret;
	}// readAll

}
