package jp.talnetix.mdp.model.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson
import java.io.IOException

class NumberOrStringAdapter {
    @ToJson
    fun toJson(
            @NumberOrString number: Long
    ): String = number.toString()

    @FromJson
    @NumberOrString
    fun fromJson(reader: JsonReader): String {
        try {
            if (reader.peek() == JsonReader.Token.NUMBER) {
                return reader.nextLong().toString()
            } else if (reader.peek() == JsonReader.Token.STRING) {
                return reader.nextString()
            }
            // Any other value (null, a boolean, an object, an array) is consumed, so the reader
            // stays at the next value.
            reader.skipValue()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return ""
    }

    @ToJson
    fun toJson(
            @NumberOrString str: String
    ): String = str
}
