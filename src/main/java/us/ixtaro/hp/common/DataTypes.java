/*
 * Kinds of application folder that callers request from Application.getFolder.
 */
package us.ixtaro.hp.common;

public enum DataTypes {
    TEMP,
    LOG,
    CACHE,
    PREFERENCES,
    PERMANENT,
    USER,
    DOCUMENTS
}
