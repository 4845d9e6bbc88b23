/*
 * Reads and writes ConsentConfig as a JSON object with keys date, granted and required, passing
 * each value to a Moshi adapter for a nullable Date or Boolean. Reading gathers values into locals
 * and records which keys appeared in a bitmask. It then builds the object through the defaults
 * constructor, which it looks up once and caches.
 */
package io.bravovia.consent.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

internal class ConsentConfigJsonAdapter(moshi: Moshi) : JsonAdapter<ConsentConfig>() {

    /**
     * Filled lazily without locking; threads racing on first use each look it up and store one.
     */
    @Volatile
    private var constructorRef: Constructor<ConsentConfig>? = null

    /**
     * Key order fixes the indices selectName returns: 0 date, 1 granted, 2 required.
     */
    private val options = JsonReader.Options.of("date", "granted", "required")

    private val nullableDateAdapter = moshi.adapter(Date::class.java, emptySet(), "date")


    private val nullableBooleanAdapter = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "granted")


    override fun fromJson(reader: JsonReader): ConsentConfig {
        var date: Date? = null
        var granted: Boolean? = null
        var required: Boolean? = null
        reader.beginObject()
        // All bits start set, and each key found clears its bit (date 1, granted 2, required 4);
        // with only granted present, mask becomes -1 and 2.inv(), binary ...11111101, so date and
        // required keep defaults.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values so parsing continues
                    // with the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    date = nullableDateAdapter.fromJson(reader)
                    // A key present with a JSON null still clears its bit, so the property is set
                    // to null explicitly.
                    mask = mask and 1.inv()
                }
                1 -> {
                    granted = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    required = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
            }
        }

        reader.endObject()
        // Properties absent from the JSON keep their constructor defaults, selected by the mask
        val localConstructor: Constructor<ConsentConfig> = this.constructorRef
            ?: ConsentConfig::class.java.getDeclaredConstructor(
                Date::class.java,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter, and the mask picks which arguments are
        // replaced by defaults.
        return localConstructor.newInstance(date, granted, required, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: ConsentConfig?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("date")
        nullableDateAdapter.toJson(writer, value.date)

        writer.name("granted")
        nullableBooleanAdapter.toJson(writer, value.granted)

        writer.name("required")
        nullableBooleanAdapter.toJson(writer, value.required)

        writer.endObject()
    }

    /**
     * Capacity 35 is the exact length of "GeneratedJsonAdapter(ConsentConfig)": 21 + 13 + 1
     * characters.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ConsentConfig").append(')')
    }
}
