package com.quabelio.printtest.utils

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/**
 * Builds IPP/1.1 Print-Job requests (RFC 8010); the document data follows the header.
 */
class IppOperation(context: Context) {

    /**
     * The request up to end-of-attributes, at position 0. The map gives requesting-user-name and
     * job-name, and job-attributes as "name:type:value", e.g. "copies:integer:1".
     */
    fun getIppHeader(url: String, map: Map<String, String>): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        out.writeShort(0x0101) // version 1.1
        out.writeShort(0x0002) // Print-Job
        out.writeInt(1) // request-id
        out.writeByte(0x01) // operation-attributes-tag
        writeString(out, 0x47, "attributes-charset", "utf-8")
        writeString(out, 0x48, "attributes-natural-language", "en")
        writeString(out, 0x45, "printer-uri", url)
        map["requesting-user-name"]?.let { writeString(out, 0x42, "requesting-user-name", it) }
        map["job-name"]?.let { writeString(out, 0x42, "job-name", it) }
        map["job-attributes"]?.let { attribute ->
            out.writeByte(0x02) // job-attributes-tag
            val (name, type, value) = attribute.split(":", limit = 3)
            when (type) {
                "integer", "enum" -> {
                    out.writeByte(if (type == "integer") 0x21 else 0x23)
                    writeName(out, name)
                    out.writeShort(4)
                    out.writeInt(value.toInt())
                }
                "boolean" -> {
                    out.writeByte(0x22)
                    writeName(out, name)
                    out.writeShort(1)
                    out.writeByte(if (value.toBoolean()) 1 else 0)
                }
                else -> writeString(out, STRING_TAGS[type] ?: 0x44, name, value)
            }
        }
        out.writeByte(0x03) // end-of-attributes-tag
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    private fun writeName(out: DataOutputStream, name: String) {
        val n = name.toByteArray(Charsets.UTF_8)
        out.writeShort(n.size)
        out.write(n)
    }

    private fun writeString(out: DataOutputStream, tag: Int, name: String, value: String) {
        out.writeByte(tag)
        writeName(out, name)
        val v = value.toByteArray(Charsets.UTF_8)
        out.writeShort(v.size)
        out.write(v)
    }

    private companion object {
        val STRING_TAGS = mapOf(
            "text" to 0x41, "name" to 0x42, "keyword" to 0x44, "uri" to 0x45, "mimeMediaType" to 0x49
        )
    }
}
