/*
 * A scope by name, with custom and passive flags and its claims, each a name with a value that may
 * be null.
 */
package one.credify.core.model

class ScopeModel(
    val name: String,
    val isCustom: Boolean,
    val isPassive: Boolean,
    val claims: List<Claim>
) {
    class Claim(val name: String, val value: Any?)
}
