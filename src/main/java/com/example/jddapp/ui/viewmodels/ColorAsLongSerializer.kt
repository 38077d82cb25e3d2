/*
 * Stores a Compose Color as a single Long so that setup data holding colors can be serialized.
 */
package com.example.jddapp.ui.viewmodels

import androidx.compose.ui.graphics.Color
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ColorAsLongSerializer : KSerializer<Color> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Color", PrimitiveKind.LONG)
    override fun serialize(encoder: Encoder, value: Color) {
        // toLong keeps all 64 bits of the packed ULong, even when the Long comes out negative, and
        // toULong restores them exactly.
        encoder.encodeLong(value.value.toLong())
    }
    override fun deserialize(decoder: Decoder): Color {
        return Color(decoder.decodeLong().toULong())
    }
}
