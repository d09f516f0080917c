/*
 * The kinds of claim value; decrypted claim values are mapped to these by name.
 */
package one.credify.sdk.core.model

enum class ValueType {
    TEXT,
    INTEGER,
    FLOAT,
    BOOLEAN,
    OBJECT
}
