// Stand-in for the Bukkit server's API (org.bukkit.configuration.file.YamlConfiguration):
// reads and writes the sections as YAML through SnakeYAML; every key is read as a string.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (IOException e) {
			// Unlike Bukkit, which ignores a missing file and logs other failures, this prints
			// every failure, a missing file too, to standard error.
			System.err.println("Cannot load " + file + ": " + e.getMessage());
		}
		return config;
	}

	@Deprecated
	public static YamlConfiguration loadConfiguration(InputStream stream) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(stream);
		} catch (IOException e) {
			System.err.println("Cannot load configuration from stream: " + e.getMessage());
		}
		return config;
	}

	public void load(File file) throws IOException {
		try (InputStream stream = new FileInputStream(file)) {
			load(stream);
		}
	}

	private void load(InputStream stream) throws IOException {
		Object data;
		try {
			data = new Yaml().load(new InputStreamReader(stream, StandardCharsets.UTF_8));
		} catch (YAMLException e) {
			// Bukkit throws InvalidConfigurationException for bad YAML; here it comes out as an
			// IOException.
			throw new IOException(e.getMessage(), e);
		}
		if (data != null && !(data instanceof Map))
			throw new IOException("Top level is not a Map.");
		root = data == null ? new LinkedHashMap<String, Object>() : section((Map<?, ?>) data);
	}

	private static Map<String, Object> section(Map<?, ?> map) {
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : map.entrySet())
			section.put(String.valueOf(entry.getKey()), entry.getValue() instanceof Map ? section((Map<?, ?>) entry.getValue()) : entry.getValue());
		return section;
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(root, out);
		}
	}
}
