/*
 * Holds a consent record's date, granted flag and required flag, each optional and null by
 * default.
 */
package io.bravovia.consent.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
internal data class ConsentConfig(
    @Json(name = "date") val date: Date? = null,
    @Json(name = "granted") val granted: Boolean? = null,
    @Json(name = "required") val required: Boolean? = null
)
