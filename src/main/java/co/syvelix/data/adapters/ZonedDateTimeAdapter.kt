/*
 * Converts ISO date-time strings to and from ZonedDateTime for Moshi; parsing tries an offset form
 * first, then a zone-less form placed in the default zone.
 */
package co.syvelix.data.adapters

import co.syvelix.util.defaultZipTimeZone
import co.syvelix.util.logNonFatalException
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeParseException

object ZonedDateTimeAdapter {
  @FromJson
  fun fromJson(jsonValue: String): ZonedDateTime? = try {
      try {
        OffsetDateTime.parse(jsonValue).toZonedDateTime()
      } catch (e: DateTimeParseException) {
        // Values without an offset are taken to be in the default zone
        ZonedDateTime.of(
            LocalDateTime.parse(jsonValue),
            defaultZipTimeZone,
        )
      }
    } catch (e: Exception) {
      // Other failures are logged and give a null field rather than aborting the whole JSON read.
      logNonFatalException(e)
      null
    }

  @ToJson
  fun toJson(zonedDateTime: ZonedDateTime?): String? =
      zonedDateTime?.toOffsetDateTime()?.toString()
}
