/*
 * Connects to a MySQL database over JDBC, makes sure the help and helpop tables exist, and reads
 * help pages and single values from them. The constructor runs in a fixed order: loadSQL reads the
 * bundled table scripts, the driver is loaded, the connection is opened, a Statement is created,
 * and then createTable checks each table. The connection and statement are static, so every
 * instance shares the latest ones and each new construction replaces them. Queries are built as
 * strings with the database and table names in backticks. Failures are rethrown as Exceptions
 * carrying localized plugin messages.
 */
package org.allebex.help.db.mysql;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.util.org.apache.commons.io.IOUtils;

import org.allebex.help.HelpFulPlugin;
import org.allebex.help.HelpPage;

public class Database {
	private static Connection connection = null;
	private static Statement statement = null;
	private String db;
	private HelpFulPlugin plugin;
	private String tabCreateHelp, tabCreateHelpop;

	public Database(HelpFulPlugin plugin, String host, int port, String db, String user, String password, String tableHelp, String tableHelpop) throws Exception {
		this.plugin = plugin;
		// loadSQL only needs plugin, which is set just above; db is not used until the queries.
		loadSQL(tableHelp, tableHelpop);
		this.db = db;
		try {
			// Loading this class registers the MySQL driver with DriverManager; if the class is
			// missing, a plain Exception is thrown instead.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException ex) {
			throw new Exception("Driver MySQL non trovato!");
		}// try-catch
		// Preparo la stringa di connessione in base ai dati passati nei
		// parametri
		String connString = new StringBuilder().append("jdbc:mysql://").append(host).append(":").append(port).append("/").append(db).toString();
		try {
			// Tentativo di connessione
			connection = DriverManager.getConnection(connString, user, password);
		} catch (SQLException e) {
			// Se la connessione ha generato errori sollevo un'eccezione
			// indicando il tipo di errore
			throw new Exception(plugin.messages.checkColors(plugin.messages.mysqlUnableToConnect).replaceAll("\\%1", e.getMessage()));
		}
		// Connessione a MySQL stabilità
		plugin.getLogger().info(plugin.messages.checkColors(plugin.messages.mysqlConnectionSuccess));
		// Dichiaro l'oggetto Statement che mi servirà per utilizzare il database
		try {
			// This one statement is reused by createTable, the update methods and the read
			// methods; readAll later swaps it for a new one.
			statement = connection.createStatement();
		} catch (Throwable t) {
			// Se la creazione di Statement ha generato un errore segnalo
			// l'errore
			throw new Exception(t.getMessage());
		}
		// The tables are handled one after the other, so a failure on the help table throws before
		// the helpop table is checked.
		createTable(tabCreateHelp, tableHelp);
		createTable(tabCreateHelpop, tableHelpop);
	}// Costruttore

	private void loadSQL(String helpTable, String helpopTable) throws Exception {
		// Both scripts start empty, and a script whose resource is absent stays empty.
		tabCreateHelp = "";
		tabCreateHelpop = "";
		// Cerco il file help.sql
		InputStream helpSQL = this.plugin.getResource("mysql/help.sql");
		if (helpSQL != null) {
			try {
				tabCreateHelp = IOUtils.toString(helpSQL);
			} catch (Exception e) {
				throw new Exception(plugin.messages.checkColors(plugin.messages.mysqlUnableToLoadSQL));
			}
			// Each %help_table% placeholder in the script becomes the configured name, e.g. help
			// when the help table is named help.
			tabCreateHelp = tabCreateHelp.replaceAll("\\%help_table\\%", helpTable);
		}
		// Cerco il file helpop.sql
		InputStream helpOPSQL = this.plugin.getResource("mysql/helpop.sql");
		if (helpOPSQL != null) {
			try {
				tabCreateHelpop = IOUtils.toString(helpOPSQL);
			} catch (Exception e) {
				throw new Exception(plugin.messages.checkColors(plugin.messages.mysqlUnableToLoadSQL));
			}
			tabCreateHelpop = tabCreateHelpop.replaceAll("\\%helpop_table\\%", helpopTable);
		}
	}// loadSQL

	/**
	 * Any throwable from SHOW CREATE TABLE is taken to mean the table is missing. The script then
	 * runs, and the check is repeated, so the method only returns normally after one of the two
	 * checks succeeds.
	 */
	private void createTable(String tabCreate, String tableName) throws Exception {
		// Verifico esistenza della tabella
		try {
			statement.executeQuery(new StringBuilder("SHOW CREATE TABLE `").append(db).append("`.`").append(tableName).append("`;").toString());
		} catch (Throwable t) {
			try {
				statement.executeUpdate(tabCreate);
			} catch (Throwable e) {
				// Dichiaro errore nella creazione della tabella
				throw new Exception(plugin.messages.checkColors(plugin.messages.mysqlUnableToCreateTable).replaceAll("\\%1", tableName));
			}
			// Controllo se dopo la creazione la tabella esiste o no
			try {
				statement.executeQuery(new StringBuilder("SHOW CREATE TABLE `").append(db).append("`.`").append(tableName).append("`;").toString());
			} catch (Throwable t2) {
				// Nel caso neanche dopo la creazione riuscissi ad accedere alla
				// tabella, segnalo l'errore
				throw new Exception(plugin.messages.checkColors(plugin.messages.mysqlUnableToAccessTable).replaceAll("\\%1", tableName));
			}
		}
	}// createTable

	/**
	 * Writes only to a single row. Through update(), an empty table gets a new row holding just
	 * this column; otherwise one row is changed via LIMIT 1. Example: the value it's becomes
	 * VALUES ('it''s'). A null value is written as the quoted text 'null'.
	 */
	public void updateString(String tabName, String column, String value) throws Exception {
		// Escape del valore per evitare SQL injection
		String safeValue = value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
		// Preparo query
		String queryString = new StringBuilder("SELECT * FROM `").append(db).append("`.`").append(tabName).append("` LIMIT 1;").toString();
		String insertString = new StringBuilder("INSERT INTO `").append(db).append("`.`").append(tabName).append("` (`").append(column).append("`) VALUES ('").append(safeValue).append("');")
				.toString();
		String updateString = new StringBuilder("UPDATE `").append(db).append("`.`").append(tabName).append("` SET `").append(column).append("`='").append(safeValue).append("' LIMIT 1;").toString();
		update(queryString, insertString, updateString, column);
	}// updateString

	/**
	 * Uses the same single-row pattern, with the number written unquoted, e.g. 42 gives VALUES
	 * (42) or `col`=42.
	 */
	public void updateInt(String tabName, String column, int value) throws Exception {
		// Preparo query
		String queryString = new StringBuilder("SELECT * FROM `").append(db).append("`.`").append(tabName).append("` LIMIT 1;").toString();
		String insertString = new StringBuilder("INSERT INTO `").append(db).append("`.`").append(tabName).append("` (`").append(column).append("`) VALUES (").append(Integer.toString(value))
				.append(");").toString();
		String updateString = new StringBuilder("UPDATE `").append(db).append("`.`").append(tabName).append("` SET `").append(column).append("`=").append(Integer.toString(value)).append(" LIMIT 1;")
				.toString();
		update(queryString, insertString, updateString, column);
	}// updateInt

	/**
	 * Works like updateInt; Long.toString keeps the full 64-bit value in the SQL text.
	 */
	public void updateLong(String tabName, String column, long value) throws Exception {
		// Preparo query
		String queryString = new StringBuilder("SELECT * FROM `").append(db).append("`.`").append(tabName).append("` LIMIT 1;").toString();
		String insertString = new StringBuilder("INSERT INTO `").append(db).append("`.`").append(tabName).append("` (`").append(column).append("`) VALUES (").append(Long.toString(value)).append(");")
				.toString();
		String updateString = new StringBuilder("UPDATE `").append(db).append("`.`").append(tabName).append("` SET `").append(column).append("`=").append(Long.toString(value)).append(" LIMIT 1;")
				.toString();
		update(queryString, insertString, updateString, column);
	}// updateLong

	/**
	 * When the connection is closed, nothing runs and no error is raised. Otherwise r.first()
	 * picks the path: an empty result leads to the insert, and any row leads to the update. Any
	 * failure becomes the "unable to update" message for the column.
	 */
	private void update(String queryString, String insertString, String updateString, String column) throws Exception {
		ResultSet r;
		if (!connection.isClosed()) {
			// Verifico esistenza dei dati
			try {
				r = statement.executeQuery(queryString);
				if (!r.first()) {
					// Se non ci sono dati, eseguo l'insert
					statement.executeUpdate(insertString);
				} else {
					// Se ci sono dati eseguo l'update
					statement.executeUpdate(updateString);
				}
			} catch (Throwable t) {
				throw new Exception(plugin.messages.checkColors(plugin.messages.mysqlUnableToUpdate).replaceAll("\\%1", column));
			}
		}
	}// update

	/**
	 * Reads the column from the first row returned. On an empty table first() returns false and
	 * getString then throws, which comes out as the "unable to get" message.
	 */
	public String readString(String tabName, String column) throws Exception {
		String ret = "";
		// Preparo query
		String queryString = new StringBuilder("SELECT `").append(column).append("` FROM `").append(db).append("`.`").append(tabName).append("` LIMIT 1;").toString();
		// Eseguo la query
		try {
			ResultSet r = statement.executeQuery(queryString);
			r.first();
			ret = r.getString(column);
			r.close();
			return ret;
		} catch (Throwable t) {
			throw new Exception(plugin.messages.checkColors(plugin.messages.mysqlUnableToGet).replaceAll("\\%1", column));
		}

	}// readString

	/**
	 * getInt returns 0 for SQL NULL, so a NULL and a stored 0 read the same.
	 */
	public int readInt(String tabName, String column) throws Exception {
		int ret = 0;
		String queryString = new StringBuilder("SELECT `").append(column).append("` FROM `").append(db).append("`.`").append(tabName).append("` LIMIT 1;").toString();
		try {
			ResultSet r = statement.executeQuery(queryString);
			r.first();
			ret = r.getInt(column);
			r.close();
			return ret;
		} catch (Throwable t) {
			throw new Exception(plugin.messages.checkColors(plugin.messages.mysqlUnableToGet).replaceAll("\\%1", column));
		}
	}// readInt

	/**
	 * As in readInt, 0 is returned both for a stored 0 and for SQL NULL.
	 */
	public long readLong(String tabName, String column) throws Exception {
		long ret = 0;
		// Preparo query
		String queryString = new StringBuilder("SELECT `").append(column).append("` FROM `").append(db).append("`.`").append(tabName).append("` LIMIT 1;").toString();
		// Eseguo la query
		try {
			ResultSet r = statement.executeQuery(queryString);
			r.first();
			ret = r.getLong(column);
			r.close();
			return ret;
		} catch (Throwable t) {
			throw new Exception(plugin.messages.checkColors(plugin.messages.mysqlUnableToGet).replaceAll("\\%1", column));
		}
	}// readLong

	/**
	 * Reads every row of the table as one help page: subcommand names the page, and help_text is
	 * split into its lines. If help_text is NULL, split throws, which ends the whole read with the
	 * "unable to access table" message.
	 */
	public ArrayList<HelpPage> readAll(String table) throws Exception {
		ArrayList<HelpPage> ret = new ArrayList<HelpPage>();
		// Preparo query
		String queryString = new StringBuilder("SELECT * FROM `").append(db).append("`.`").append(table).append("`;").toString();
		// Dichiaro l'oggetto Statement che mi servirà per utilizzare il
		// database
		try {
			// Replaces the shared static statement; the other methods use the new one from here
			// on.
			statement = connection.createStatement();
		} catch (Throwable t) {
			// Se la creazione di Statement ha generato un errore segnalo
			// l'errore
			throw new Exception(t.getMessage());
		}
		// Eseguo la query
		try {
			ResultSet r = statement.executeQuery(queryString);
			while (r.next()) {
				String sc = r.getString("subcommand");
				String text = r.getString("help_text");
				HelpPage curPage = new HelpPage();
				curPage.subCommand = sc;
				// Splits on LF or CRLF, e.g. "a\r\nb\nc" gives [a, b, c]; split drops trailing
				// empty strings, so blank lines at the end vanish.
				ArrayList<String> lines = new ArrayList<String>(Arrays.asList(text.split("\\r?\\n")));
				curPage.lines = lines;
				ret.add(curPage);
			}// while
			return ret;
		} catch (Throwable t) {
			throw new Exception(plugin.messages.checkColors(plugin.messages.mysqlUnableToAccessTable).replaceAll("\\%1", table));
		}
	}// readAll

	/**
	 * Closes the shared static connection, so every instance loses it; a second call does nothing
	 * because isClosed is checked first.
	 */
	public void close() throws Exception {
		if (!connection.isClosed())
			connection.close();
	}// close

}
