/*
 * Creates one instance lazily from the argument of the first call to reach the creator, using
 * double-checked locking. After that, every call returns that instance and ignores its argument.
 */
package co.syvelix.sdk.common.internal.di

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
