// Stand-in for the Bukkit server's plug-in loader: creates a plug-in from its jar, enables and disables it.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public class JavaPluginLoader {

	// Creates the class that plugin.yml names as main, through a class loader on the jar.
	public JavaPlugin loadPlugin(File jar, FileConfiguration description, File pluginsFolder, Logger logger) throws Exception {
		ClassLoader classes = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		JavaPlugin plugin = (JavaPlugin) classes.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, jar, new File(pluginsFolder, description.getString("name")), logger);
		return plugin;
	}

	public void enablePlugin(JavaPlugin plugin) {
		// Exceptions from onEnable propagate here; Bukkit's loader catches and logs them.
		plugin.setEnabled(true);
	}

	public void disablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(false);
	}
}
