package jp.talnetix.mdp.model.data

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention

/** A String or number annotated with this qualifier will be encoded/decoded
 * with NumberOrStringAdapter */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class NumberOrString
