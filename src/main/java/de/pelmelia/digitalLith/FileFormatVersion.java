/*
 * File format version numbers, collected as named constants with no state or behaviour.
 */
package de.pelmelia.digitalLith;

public class FileFormatVersion {
    public static final int MIN_CURRENT_VERSION = 260;
    public static final int PEPPER_VERSION = 98;
    public static final int NEW_FORMAT_VERSION = 143;
    public static final int DESCRIPTION_VERSION = 225;
    public static final int NEWEST_FORMAT_VERSION = 250;
}
