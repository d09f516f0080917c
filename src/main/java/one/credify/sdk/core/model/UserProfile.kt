package one.credify.sdk.core.model

import java.io.Serializable

/**
 * Name and Location must also be Serializable, or serializing a profile fails.
 */
data class UserProfile(
    /**
     * User ID
     */
    val id: String,

    /**
     * User's name
     */
    val name: Name,

    /**
     * User's phone number
     */
    val phone: Phone,

    /**
     * User's email
     */
    val email: String?,

    /**
     * Date of birth
     */
    val dob: String?,

    /**
     * User's address
     */
    val address: Location?
) : Serializable
