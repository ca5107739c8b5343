/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), the encrypted SQLite whose native library
 * does not load on the JVM. This is the cursor type that the stand-in's SQLiteDatabase.query
 * returns: an android.database.Cursor under SQLCipher's name.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
