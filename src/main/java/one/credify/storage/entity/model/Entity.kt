package one.credify.storage.entity.model

/**
 * An entity as the local store keeps it: its id and its data as JSON.
 */
class Entity(val id: String, val data: String)
