/*
 * Persists values in SharedPreferences as strings. StorageFactory opens the preferences file named
 * by the id and wraps it in SharedPreferencesStorage, which runs every value through the given
 * Serializer on the way in and on the way out.
 */
package zendesk.storage.android

/**
 * A named, persistent key-value store.
 */
public interface Storage {

    /** Stores [value] under [key], replacing what was there. */
    public fun <T> set(key: String, value: T, type: Class<T>)

    /** Returns the value stored under [key], or null when there is none or it can't be read as [type]. */
    public fun <T> get(key: String, type: Class<T>): T?

    /** Removes every value of this store. */
    public fun clear()
}

/**
 * Turns stored values into text and back.
 */
public interface Serializer {
    public fun <T> serialize(data: T, type: Class<T>): String

    public fun <T> deserialize(source: String, type: Class<T>): T?
}

/**
 * How a [Storage] keeps its values.
 */
public sealed class StorageType {
    /** Values of any type, kept as the [serializer]'s text. */
    public class Complex(public val serializer: Serializer) : StorageType()
}

/**
 * The when covers every StorageType, so a new type needs its own branch here.
 */
public object StorageFactory {

    /**
     * Opens the store named [id]. Two stores opened with the same id share their values, also across
     * restarts.
     */
    public fun create(id: String, applicationContext: android.content.Context, storageType: StorageType): Storage =
        when (storageType) {
            is StorageType.Complex -> SharedPreferencesStorage(
                applicationContext.getSharedPreferences(id, android.content.Context.MODE_PRIVATE),
                storageType.serializer
            )
        }
}

internal class SharedPreferencesStorage(
    private val preferences: android.content.SharedPreferences,
    private val serializer: Serializer
) : Storage {

    override fun <T> set(key: String, value: T, type: Class<T>) {
        // apply() writes to disk in the background; a get right afterwards still sees the value,
        // because SharedPreferences updates its memory first.
        preferences.edit().putString(key, serializer.serialize(value, type)).apply()
    }

    /**
     * A missing key gives null without calling the serializer.
     */
    override fun <T> get(key: String, type: Class<T>): T? =
        preferences.getString(key, null)?.let { serializer.deserialize(it, type) }

    override fun clear() {
        // Empties every key of this preferences file, not only the ones set through this object.
        preferences.edit().clear().apply()
    }
}
