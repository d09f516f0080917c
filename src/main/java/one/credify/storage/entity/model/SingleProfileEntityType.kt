/*
 * Names three kinds of single profile entity, whose ordinals follow the order declared.
 */
package one.credify.storage.entity.model

enum class SingleProfileEntityType {

    EMAIL,

    DOB,

    NATIONALITY

}
