/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), the encrypted SQLite whose native library
 * does not load on the JVM. SQLCipher's database error type, as PromoDatabase.handleCorruptDatabase
 * takes it. The stand-in opens plain SQLite files through android.database.sqlite, which reports
 * its own errors, so nothing here throws this type.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {
}
