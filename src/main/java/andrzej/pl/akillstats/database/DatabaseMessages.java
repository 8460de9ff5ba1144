/*
 * Fixed message prefixes for database errors; the first three end in ": " so a caller can append
 * the exception text.
 */
package andrzej.pl.akillstats.database;

public class DatabaseMessages {

	public static String queryErrorMessage() {
		return "Couldn't execute MySQL statement: ";
	}

	public static String closeErrorMessage() {
		return "Failed to close MySQL connection: ";
	}

	public static String connectErrorMessage() {
		return "Unable to retreive MYSQL connection: ";
	}

	public static String tableNotFoundMessage() {
		return "Database Error: No Table Found";
	}

}
