/*
 * Each test starts a Server on target/HelpFul.jar with its data folder under a fresh temporary
 * folder and the player permissions named, then dispatches command lines and checks the replies.
 * Every Server a test starts prints into the one shared buffer, and output() drains it, so each
 * check sees only the text since the last drain. data() can pre-write files in the plug-in's
 * HelpFul folder, so a test seeds config or pages before start() or /helpreload reads them.
 */
package org.allebex.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Server;

// Starts the built plug-in jar in the stand-in server, as the README's start command does, and types commands.
// The MySQL tests need the MariaDB database and user that .ci/run creates.
public class HelpFulIT {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private Server start(String... permissions) throws Exception {
		// Auto-flush with UTF-8, so output() decodes each line, section signs included, as soon as
		// it is printed.
		return new Server(new File("target/HelpFul.jar"), folder.getRoot(), Arrays.asList(permissions), new PrintStream(output, true, "UTF-8"));
	}

	// What the player was sent and the plug-in logged since the last call.
	private String output() {
		String text = output.toString(StandardCharsets.UTF_8);
		// Without the reset the next call would return this text again ahead of newer output.
		output.reset();
		return text;
	}

	/**
	 * With no lines it only locates the file; with lines it replaces the file, one line each,
	 * after creating HelpFul/.
	 */
	private File data(String name, String... lines) throws Exception {
		File file = new File(folder.getRoot(), "HelpFul/" + name);
		if (lines.length > 0) {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), Arrays.asList(lines));
		}
		return file;
	}

	@Test
	public void enableWritesItsFilesAndHelpShowsPages() throws Exception {
		Server server = start("help.default");
		// The colour code stays in the log, since Server's log handler prints the raw message.
		assertTrue(output().contains("[INFO] [HelpFul] \u00a7aHelpFul loaded."));
		for (String name : new String[] { "config.yml", "locales/en.yml", "help.yml", "helpop.yml" })
			assertTrue(name, data(name).exists());
		server.dispatch("/help");
		assertTrue(output().startsWith("\u00a76--- Help (page 1) ---\n\u00a7e/help page two \u00a77shows"));
		server.dispatch("/help page two");
		assertTrue(output().startsWith("\u00a76--- Help (page two) ---"));
	}

	@Test
	public void helpRefusesUnknownPagesAndPlayersWithoutPermission() throws Exception {
		Server server = start("help.default");
		// Drops the enable log so assertEquals compares only the reply.
		output();
		server.dispatch("/help page three");
		assertEquals("\u00a7cHelp page not found.\n", output());
		// Same folder, so the files the first start wrote are reused; this player holds no
		// permission.
		server = start();
		output();
		server.dispatch("/help");
		assertEquals("\u00a7cYou do not have permission to do that.\n", output());
		// Replaces the en.yml the first start wrote, so the next start takes its page-not-found
		// text from here.
		data("locales/en.yml", "errors: {pagenotfound: '&cNo such page.'}");
		server = start("help.default");
		output();
		server.dispatch("/help page three");
		assertEquals("\u00a7cNo such page.\n", output());
	}

	@Test
	public void helpopNeedsHelpOpOrHelpStar() throws Exception {
		data("helpop.yml", "1: ['&4Staff only']");
		for (String permission : new String[] { "help.op", "help.*" }) {
			start(permission).dispatch("/helpop");
			// endsWith, since this start's enable log still sits in the buffer ahead of the reply.
			assertTrue(output().endsWith("\u00a74Staff only\n"));
		}
		start("help.default").dispatch("/helpop");
		assertTrue(output().endsWith("\u00a7cYou do not have permission to do that.\n"));
	}

	@Test
	public void unknownLocaleAndDatabaseTypeFallBackToEnAndFlat() throws Exception {
		data("config.yml", "locale: xx", "database: {type: bogus}");
		Server server = start("help.default");
		String log = output();
		assertTrue(log.contains("[WARNING] [HelpFul] Invalid value for 'locale': 'xx', switching to 'en'"));
		// Only the database warning carries a colour code; each check matches its own text
		// exactly.
		assertTrue(log.contains("[WARNING] [HelpFul] \u00a7cInvalid value for 'database.type': 'bogus', switching to 'flat'"));
		assertTrue(data("locales/en.yml").exists());
		server.dispatch("/help");
		assertTrue(output().startsWith("\u00a76--- Help (page 1) ---"));
	}

	@Test
	public void unreadableFlatFileDisablesThePlugin() throws Exception {
		data("help.yml", "1: [unclosed");
		Server server = start("help.default");
		assertTrue(output().contains("[WARNING] [HelpFul] \u00a7cUnable to open 'help.yml'."));
		server.dispatch("/help");
		// This text comes from Server.dispatch, which refuses commands while the plug-in is not
		// enabled.
		assertEquals("Cannot run /help: plug-in HelpFul is disabled\n", output());
	}

	@Test
	public void helpreloadReadsConfigAndPagesAgain() throws Exception {
		Server server = start("help.default", "help.op");
		start().dispatch("/helpreload");
		assertTrue(output().endsWith("\u00a7cYou do not have permission to do that.\n"));
		data("help.yml", "1: ['&bEdited page']");
		data("config.yml", "locale: en", "database: {type: bogus}");
		server.dispatch("/helpreload");
		String log = output();
		// Reload re-reads config.yml, so the bad type is reported again.
		assertTrue(log.contains("'database.type': 'bogus'"));
		assertTrue(log.endsWith("\u00a7aHelpFul reloaded.\n"));
		server.dispatch("/help");
		assertEquals("\u00a7bEdited page\n", output());
		// Without the slash the line runs from the console, which holds every permission.
		server.dispatch("helpreload");
		assertTrue(output().endsWith("\u00a7aHelpFul reloaded.\n"));
		data("help.yml", "1: [unclosed");
		server.dispatch("/helpreload");
		assertTrue(output().endsWith("\u00a7cAn error occurred.\n"));
	}

	private void mysqlConfig(String password) throws Exception {
		data("config.yml", "locale: en", "database: {type: mysql}", "mysql: {host: localhost, port: 3306, name: helpful, help_table: help_it,"
				+ " helpop_table: helpop_it, user: helpful, password: " + password + "}");
	}

	@Test
	public void mysqlCreatesTablesAndShowsTheirRows() throws Exception {
		// Direct JDBC with the right password resets the tables and adds rows.
		try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/helpful", "helpful", "helpful"); Statement sql = db.createStatement()) {
			sql.executeUpdate("DROP TABLE IF EXISTS help_it, helpop_it");
			mysqlConfig("helpful");
			Server server = start("help.default", "help.op");
			assertTrue(output().contains("\u00a7aConnected to MySQL."));
			// Rows added after enable show only after the /helpreload below; the Java escape \n
			// puts a real newline in each text.
			sql.executeUpdate("INSERT INTO help_it (subcommand, help_text) VALUES ('1', '&6First line\n&7second line'), ('page_two', 'Two')");
			sql.executeUpdate("INSERT INTO helpop_it (subcommand, help_text) VALUES ('1', '&4Staff line\nmore')");
			server.dispatch("/helpreload");
			output();
			server.dispatch("/help");
			// Each line of a row's text arrives as its own message, with & codes turned into
			// section signs.
			assertEquals("\u00a76First line\n\u00a77second line\n", output());
			server.dispatch("/help page two");
			assertEquals("Two\n", output());
			server.dispatch("/helpop");
			assertEquals("\u00a74Staff line\nmore\n", output());
		}
	}

	@Test
	public void mysqlWrongPasswordLogsTheDriverMessageAndDisables() throws Exception {
		mysqlConfig("wrong");
		Server server = start("help.default");
		String log = output();
		assertTrue(log.contains("[WARNING] [HelpFul] \u00a7cUnable to connect to MySQL: Access denied for user 'helpful'"));
		assertFalse(log.contains("HelpFul loaded"));
		server.dispatch("/help");
		assertTrue(output().contains("HelpFul is disabled"));
	}
}
