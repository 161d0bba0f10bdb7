/*
 * Lazily creates a single instance with double-checked locking: the volatile instance is read
 * without the lock, and only the first caller inside synchronized runs the creator.
 */
package co.syvelix.sdk.common.internal.di

open class SingletonHolder0<out T>(
    creator: () -> T,
) {
    private var creator: (() -> T)? = creator

    @Volatile private var instance: T? = null

    fun getInstance(): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!()
                instance = created
                creator = null
                created
            }
        }
    }
}
