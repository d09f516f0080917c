/*
 * Lists the supported identity document kinds; parseFrom returns null for a null or unknown name.
 */
package one.credify.sdk.idx.scene.ekyc.model

enum class DocumentType {
    PASSPORT,
    DRIVING_LICENCE,
    NATIONAL_IDENTITY_CARD;

    companion object {
        fun parseFrom(str: String?): DocumentType? {
            return try {
                DocumentType.valueOf(str!!)
            } catch (ex: Exception) {
                null
            }
        }
    }
}
