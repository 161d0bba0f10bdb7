/*
 * Caches one instance built on first use from three arguments, and discards the arguments of later
 * calls. The creator is set to null after it succeeds, so the values it captured can be collected.
 */
package co.syvelix.sdk.common.internal.di

open class SingletonHolder3<out T, in A, in B, in C>(creator: (A, B, C) -> T) {
    private var creator: ((A, B, C) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg1: A, arg2: B, arg3: C): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg1, arg2, arg3)
                instance = created
                creator = null
                created
            }
        }
    }
}
