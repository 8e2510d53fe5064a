package expo.modules.sqlite;

/**
 * Stand-in for expo-sqlite's NativeDatabase: only the class itself is used here
 * (NativeDatabaseClassGetter hands it out).
 */
public class NativeDatabase {
}
