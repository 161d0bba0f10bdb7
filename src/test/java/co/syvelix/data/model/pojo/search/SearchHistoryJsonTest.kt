package co.syvelix.data.model.pojo.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The search history is stored as JSON through the Kotshi adapters (job 37). */
class SearchHistoryJsonTest {

    private val moshi: Moshi = Moshi.Builder()
        .add(JsonAdapter.Factory { type, _, m ->
            when (type) {
                SearchHistoryEntry::class.java -> KotshiSearchHistoryEntryJsonAdapter(m)
                SearchHistoryEntryWrapper::class.java -> KotshiSearchHistoryEntryWrapperJsonAdapter(m)
                else -> null
            }
        })
        .build()
    private val adapter = moshi.adapter(SearchHistoryEntryWrapper::class.java)

    @Test
    fun storedHistoryRoundTrips() {
        val json = """{"entries":[{"item":{"label":"shoes","value":"shoes","type":"HISTORICAL"},"time":5},
            |{"item":{"label":"store.example","value":"https://store.example","type":"ZIP_MERCHANT"},"time":7,"extra":1}]}""".trimMargin()
        val history = adapter.fromJson(json)!!
        assertEquals(listOf("shoes", "store.example"), history.entries.map { it.item.label })
        assertEquals(listOf(5L, 7L), history.entries.map { it.time })
        assertEquals(SearchItemResultType.ZIP_MERCHANT, history.entries[1].item.type)
        assertEquals(history, adapter.fromJson(adapter.toJson(history)))
    }

    @Test
    fun entryWithoutTimeGetsTheParseMoment() {
        val before = System.currentTimeMillis()
        val entry = adapter.fromJson("""{"entries":[{"item":{"label":"a","value":"a","type":"EXACT"},"time":null}]}""")!!.entries.single()
        assertTrue(entry.time >= before)
    }

    @Test
    fun missingFieldsAreNamed() {
        val noEntries = assertThrows(NullPointerException::class.java) { adapter.fromJson("{}") }
        assertTrue(noEntries.message!!.contains("entries"))
        val noItem = assertThrows(NullPointerException::class.java) { adapter.fromJson("""{"entries":[{"time":1}]}""") }
        assertTrue(noItem.message!!.contains("item"))
    }
}
