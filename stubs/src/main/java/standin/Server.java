// Stand-in for a Minecraft server running Bukkit, not the real one. It loads one plug-in jar, enables it, then hands
// the commands that its plugin.yml declares, one a line such as "/help page two", to the plug-in as one player with
// the permissions given (a line without the "/" runs from the server console, which holds every permission), and
// prints what the player or console is sent and what the plug-in logs.
// Start: java standin.Server <plug-in jar> [permission ...]   (data folder: plugins/<name>/ under the working folder)
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class Server {
	private final FileConfiguration description;
	private final JavaPlugin plugin;
	private final Player player;
	private final CommandSender console;
	private final PrintStream out;

	@SuppressWarnings("deprecation")
	public Server(File jar, File pluginsFolder, final Collection<String> permissions, final PrintStream out) throws Exception {
		this.out = out;
		try (JarFile file = new JarFile(jar)) {
			description = YamlConfiguration.loadConfiguration(file.getInputStream(file.getEntry("plugin.yml")));
		}
		final String name = description.getString("name");
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
			}

			public void flush() {
			}

			public void close() {
			}
		});
		player = new Player() {
			public void sendMessage(String message) {
				out.println(message);
			}

			public boolean hasPermission(String permission) {
				return permissions.contains(permission);
			}
		};
		console = new CommandSender() {
			public void sendMessage(String message) {
				out.println(message);
			}

			public boolean hasPermission(String permission) {
				return true;
			}
		};
		JavaPluginLoader loader = new JavaPluginLoader();
		plugin = loader.loadPlugin(jar, description, pluginsFolder, logger);
		loader.enablePlugin(plugin);
	}

	public void dispatch(String line) {
		String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
		String label = words[0].toLowerCase();
		if (label.isEmpty())
			return;
		if (description.getString("commands." + label) == null)
			out.println("Unknown command: /" + label);
		else if (!plugin.isEnabled())
			out.println("Cannot run /" + label + ": plug-in " + description.getString("name") + " is disabled");
		else
			plugin.onCommand(line.trim().startsWith("/") ? player : console, new Command(label), label, Arrays.copyOfRange(words, 1, words.length));
	}

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		Server server = new Server(new File(args[0]), new File("plugins"), Arrays.asList(args).subList(1, args.length), out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine())
			server.dispatch(line);
	}
}
