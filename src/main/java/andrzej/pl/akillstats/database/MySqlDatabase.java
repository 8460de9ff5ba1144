/*
 * Opens a JDBC connection to MySQL through DriverManager, using a URL built from the host, port,
 * database and SSL flag, and runs every statement on that one stored connection. connect() must
 * succeed before query, prepare, execute or tableExists is called, because each of them calls
 * methods on the connection field directly. query() decides between executeQuery and executeUpdate
 * with getQueryType, inherited from BaseDatabase, which reads the statement's leading keyword.
 */
package andrzej.pl.akillstats.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * MySQL backend over JDBC. Errors are logged and answered with null or false; a failed connect()
 * leaves the connection null.
 */
public class MySqlDatabase extends BaseDatabase {
	private static final Logger LOGGER = Logger.getLogger(MySqlDatabase.class.getName());
	private final String url;
	private final String username;
	private final String password;

	public MySqlDatabase(final String prefix, final String hostname, final String port, final String database,
			final String username, final String password, final boolean ssl) {
		super(prefix);
		this.url = "jdbc:mysql://" + hostname + ":" + port + "/" + database + "?useSSL=" + ssl;
		this.username = username;
		this.password = password;
	}

	@Override
	boolean isConnected() {
		// Only connect() and close() set this flag, so a link that drops after connecting still
		// reads as connected.
		return this.connected;
	}

	@Override
	public Connection connect() {
		try {
			this.connection = DriverManager.getConnection(this.url, this.username, this.password);
			this.connected = true;
		} catch (SQLException e) {
			LOGGER.severe(DatabaseMessages.connectErrorMessage() + e.getMessage());
			this.connection = null;
			this.connected = false;
		}
		return this.connection;
	}

	@Override
	public void close() {
		try {
			if (this.connection != null) {
				this.connection.close();
			}
			// The flag is cleared only when close() did not throw.
			this.connected = false;
		} catch (SQLException e) {
			LOGGER.severe(DatabaseMessages.closeErrorMessage() + e.getMessage());
		}
	}

	@Override
	public Connection getConnection() {
		return this.connection;
	}

	@Override
	public boolean isValidName() {
		// \w* also matches the empty string, so the prefix "" is valid and "kill-stats" is not.
		return this.tablePrefix != null && this.tablePrefix.matches("\\w*");
	}

	@Override
	public ResultSet query(final String query) {
		try {
			final Statement statement = this.connection.createStatement();
			// The SELECT statement is left open because closing a JDBC Statement also closes its
			// ResultSet, so the caller owns both.
			if (this.getQueryType(query) == QueryType.SELECT) {
				return statement.executeQuery(query);
			}
			// Any statement that is not a SELECT returns null even when it succeeds, the same as a
			// failure does.
			statement.executeUpdate(query);
			statement.close();
		} catch (SQLException e) {
			LOGGER.warning(DatabaseMessages.queryErrorMessage() + e.getMessage());
		}
		return null;
	}

	@Override
	public PreparedStatement prepare(final String query) {
		try {
			return this.connection.prepareStatement(query);
		} catch (SQLException e) {
			LOGGER.warning(DatabaseMessages.queryErrorMessage() + e.getMessage());
			return null;
		}
	}

	@Override
	public boolean execute(final String query) {
		try (Statement statement = this.connection.createStatement()) {
			statement.execute(query);
			return true;
		} catch (SQLException e) {
			LOGGER.warning(DatabaseMessages.queryErrorMessage() + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean tableExists(final String table) {
		// JDBC treats the table name as a pattern in the current catalog, so "_" and "%" act as
		// wildcards here, and any matching row gives true.
		try (ResultSet tables = this.connection.getMetaData().getTables(this.connection.getCatalog(), null, table, null)) {
			return tables.next();
		} catch (SQLException e) {
			LOGGER.warning(DatabaseMessages.tableNotFoundMessage() + ": " + e.getMessage());
			return false;
		}
	}

	// A single statement: no semicolon but an optional one at the end.
	@Override
	public boolean isSafeQuery(final String query) {
		// For example, "SELECT 1;" passes, while "DROP TABLE t; SELECT 1" fails, and so does a
		// semicolon inside a string literal.
		return !query.trim().replaceFirst(";$", "").contains(";");
	}

	// Backslash-escapes what would end or break a MySQL string literal.
	@Override
	public String escape(final String text) {
		// The backslash is doubled first so that the backslashes added by the later replacements
		// are not doubled again; for example, it's becomes it\'s.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\0", "\\0")
				.replace("\n", "\\n").replace("\r", "\\r").replace("\u001a", "\\Z");
	}
}
