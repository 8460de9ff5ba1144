/*
 * Checks that getQueryType classifies a statement by its leading keyword, ignoring case and
 * leading spaces, and that SHOW counts as SELECT.
 */
package andrzej.pl.akillstats.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import andrzej.pl.akillstats.database.BaseDatabase.QueryType;

import org.junit.jupiter.api.Test;

class BaseDatabaseTest {
	@Test
	void queryTypeByLeadingKeyword() {
		// The constructor opens no connection, so this test needs no running server.
		final BaseDatabase database = new MySqlDatabase("", "localhost", "3306", "db", "user", "password", false);
		assertEquals(QueryType.SELECT, database.getQueryType("  select * from t"));
		assertEquals(QueryType.INSERT, database.getQueryType("Insert into t values (1)"));
		assertEquals(QueryType.TRUNCATE, database.getQueryType("truncate table t"));
		assertEquals(QueryType.CALL, database.getQueryType("CALL refresh()"));
		assertEquals(QueryType.SELECT, database.getQueryType("SHOW TABLES"));
		// Shorter than the eight-character TRUNCATE prefix tried before it.
		assertEquals(QueryType.CALL, database.getQueryType("CALL x"));
	}
}
