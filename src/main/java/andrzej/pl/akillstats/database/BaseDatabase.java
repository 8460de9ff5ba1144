/*
 * Abstract base for a SQL database connection: it holds the table prefix, a connection flag and
 * the JDBC Connection, and leaves connecting, closing, querying, preparing and table checks to
 * subclasses. Its one concrete helper, getQueryType, sorts a statement into a QueryType by its
 * leading keyword.
 */
package andrzej.pl.akillstats.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public abstract class BaseDatabase {
	/**
	 * Prepended to every table name, as in Main, which uses the prefix followed by "topkimysql".
	 */
	protected final String tablePrefix;
	protected boolean connected;
	protected Connection connection;

	/**
	 * The flag and connection start as false and null here, so a subclass must connect before
	 * either is usable.
	 */
	public BaseDatabase(final String prefix) {
		this.tablePrefix = prefix;
		this.connected = false;
		this.connection = null;
	}

	public String getTablePrefix() {
		return tablePrefix;
	}

	abstract boolean isConnected();

	public abstract Connection connect();

	public abstract void close();

	public abstract Connection getConnection();

	public abstract boolean isValidName();

	public abstract ResultSet query(final String query);

	public abstract PreparedStatement prepare(final String query);

	/**
	 * The query must be non-null, since trim() is called on it at once.
	 */
	protected QueryType getQueryType(final String query) {
		// Checks run in order, and each takes a fixed-length prefix of up to eight characters, so a
		// shorter statement such as "CALL x" is padded with spaces to eight.
		final String trimmedQuery = String.format("%-8s", query.trim());
		if (trimmedQuery.substring(0, 6).equalsIgnoreCase("SELECT")) {
			return QueryType.SELECT;
		} else if (trimmedQuery.substring(0, 6).equalsIgnoreCase("INSERT")) {
			return QueryType.INSERT;
		} else if (trimmedQuery.substring(0, 6).equalsIgnoreCase("UPDATE")) {
			return QueryType.UPDATE;
		} else if (trimmedQuery.substring(0, 6).equalsIgnoreCase("DELETE")) {
			return QueryType.DELETE;
		} else if (trimmedQuery.substring(0, 6).equalsIgnoreCase("CREATE")) {
			return QueryType.CREATE;
		} else if (trimmedQuery.substring(0, 5).equalsIgnoreCase("ALTER")) {
			return QueryType.ALTER;
		} else if (trimmedQuery.substring(0, 4).equalsIgnoreCase("DROP")) {
			return QueryType.DROP;
		} else if (trimmedQuery.substring(0, 8).equalsIgnoreCase("TRUNCATE")) {
			return QueryType.TRUNCATE;
		} else if (trimmedQuery.substring(0, 6).equalsIgnoreCase("RENAME")) {
			return QueryType.RENAME;
		} else if (trimmedQuery.substring(0, 2).equalsIgnoreCase("DO")) {
			return QueryType.DO;
		} else if (trimmedQuery.substring(0, 7).equalsIgnoreCase("REPLACE")) {
			return QueryType.REPLACE;
		} else if (trimmedQuery.substring(0, 4).equalsIgnoreCase("LOAD")) {
			return QueryType.LOAD;
		} else if (trimmedQuery.substring(0, 7).equalsIgnoreCase("HANDLER")) {
			return QueryType.HANDLER;
		} else if (trimmedQuery.substring(0, 4).equalsIgnoreCase("CALL")) {
			return QueryType.CALL;
		}
		// Any unmatched statement, for example "SHOW TABLES", is classed as SELECT.
		return QueryType.SELECT;
	}

	public abstract boolean execute(final String query);

	public abstract boolean tableExists(final String table);

	public abstract boolean isSafeQuery(final String query);

	public abstract String escape(final String text);

	protected enum QueryType {
		SELECT, INSERT, UPDATE, DELETE, DO, REPLACE, LOAD, HANDLER, CALL, CREATE, ALTER, DROP, TRUNCATE, RENAME;
	}
}
