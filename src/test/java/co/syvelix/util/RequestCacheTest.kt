/*
 * Checks that four properties delegated to RequestCache on one object, two eager and two with
 * lazyInit, each return their own supplier's value. A cached request for one property must never
 * answer for another on the same instance. blockingFirst reads each observable's first emission.
 */
package co.syvelix.util

import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test

/** Properties delegated to RequestCache, as ContentfulCategory.icon is. */
class RequestCacheTest {

    private class Owner {
        val eagerFirst: Observable<String> by RequestCache { Observable.just("eager first") }
        val eagerSecond: Observable<String> by RequestCache { Observable.just("eager second") }
        val lazyFirst: Observable<String> by RequestCache(lazyInit = true) { Observable.just("lazy first") }
        val lazySecond: Observable<String> by RequestCache(lazyInit = true) { Observable.just("lazy second") }
    }

    @Test
    fun eachPropertyOfOneObjectGivesItsOwnRequest() {
        val owner = Owner()
        assertEquals("eager first", owner.eagerFirst.blockingFirst())
        assertEquals("eager second", owner.eagerSecond.blockingFirst())
        assertEquals("lazy first", owner.lazyFirst.blockingFirst())
        assertEquals("lazy second", owner.lazySecond.blockingFirst())
    }
}
