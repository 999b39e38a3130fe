// Stand-in for the Bukkit server's API (org.bukkit.plugin.java.JavaPlugin): a plug-in in its jar,
// with its data folder, config.yml, logger and loader.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
	private JavaPluginLoader loader;
	private File file;
	private File dataFolder;
	private Logger logger;
	private FileConfiguration config;
	private boolean enabled;

	final void init(JavaPluginLoader loader, File file, File dataFolder, Logger logger) {
		this.loader = loader;
		this.file = file;
		this.dataFolder = dataFolder;
		this.logger = logger;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	// The flag changes first, so that onEnable may disable the plug-in again.
	protected final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled)
				onEnable();
			else
				onDisable();
		}
	}

	public final JavaPluginLoader getPluginLoader() {
		return loader;
	}

	public final File getDataFolder() {
		return dataFolder;
	}

	public final Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig() {
		// Unlike Bukkit, which also sets the jar's config.yml as the defaults, this reads only the
		// data folder's file, so no defaults are set.
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	public void saveDefaultConfig() {
		if (!new File(dataFolder, "config.yml").exists())
			saveResource("config.yml", false);
	}

	/**
	 * No check for a null or empty path, which Bukkit rejects with IllegalArgumentException.
	 */
	public void saveResource(String path, boolean replace) {
		File out = new File(dataFolder, path);
		if (out.exists() && !replace) {
			logger.warning("Could not save " + path + " to " + out + " because it already exists.");
			return;
		}
		InputStream in = getResource(path);
		if (in == null)
			throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + file);
		out.getParentFile().mkdirs();
		try {
			Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save " + path + " to " + out, e);
		}
	}

	// A file of the plug-in's jar, or null when the jar holds none of that name.
	public InputStream getResource(String filename) {
		try (JarFile jar = new JarFile(file)) {
			JarEntry entry = jar.getJarEntry(filename);
			return entry == null ? null : new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes());
		} catch (IOException e) {
			return null;
		}
	}
}
