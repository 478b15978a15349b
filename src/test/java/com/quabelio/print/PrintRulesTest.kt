/*
 * Checks three pieces of print logic: how the settings presenter turns a typed page choice, copies
 * and duplex into zero-based page indices, how PrintUtils run-length encodes page rows behind a
 * 12-byte header and NewBiRle8 marks a document's start and end, and how IppOperation lays out an
 * IPP print request header.
 */
package com.quabelio.print

import com.quabelio.print.PrintFixtures.printSettings
import com.quabelio.print.PrintFixtures.unRle
import com.quabelio.print.utils.NewBiRle8
import com.quabelio.print.utils.PrintUtils
import com.quabelio.printtest.utils.IppOperation
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrintRulesTest {

    @Test
    fun pageChoiceParsingAndDuplexPadding() {
        // The document has five pages, as the 0-99 case shows, so numbers above 5 are out of
        // range.
        val (activity, _) = printSettings(5)
        fun pages(input: String, copies: Int = 1, duplex: Boolean = false): List<Int> {
            activity.binding.etPage.setText(input)
            return activity.mPresenter.getPrintPages(R.id.rb_03, copies, duplex)
        }
        assertEquals(listOf(0, 2, 3), pages("1,3-4"))
        // One-based numbers become indices and typed order is kept; page 2, already listed, is not
        // added again by 1-3.
        assertEquals(listOf(1, 0, 2), pages("2,1-3"))
        // A range running past the end is cut at the last page, so 99 gives index 4.
        assertEquals(listOf(0, 1, 2, 3, 4), pages("0-99"))
        // Spaces are ignored and 9, beyond the five pages, is dropped.
        assertEquals(listOf(4), pages(" 5 , 9 "))
        // Each of these gives no pages: a reversed or wholly out-of-range range, an empty input or
        // item, a non-number, and a range with two dashes.
        for (nothing in listOf("4-2", "7-9", "", "1,,2", "3-x", "1-2-3", "a")) {
            assertEquals(nothing, emptyList<Int>(), pages(nothing))
        }
        assertEquals(listOf(0, 2, 3, 0, 2, 3), pages("1,3-4", 2))
        // With duplex, a three-page copy is odd, so a -1 after it starts the next copy on a fresh
        // sheet; the two-page copy below needs none.
        assertEquals(listOf(0, 2, 3, -1, 0, 2, 3, -1), pages("1,3-4", 2, true))
        assertEquals(listOf(0, 1), pages("1-2", 1, true))
        // The rb_02 choice ignores the typed field and gives only index 0 here.
        assertEquals(listOf(0), activity.mPresenter.getPrintPages(R.id.rb_02, 1, false))
    }

    @Test
    fun pageBlockRunLengthRoundTrip() {
        // Makes 100 rows of 12 bytes: 600 zeros, then 100 bytes cycling 0, 1, 2, then 500 bytes of
        // -1, so it has both long runs and a stretch that never repeats.
        val rows = ByteArray(100 * 12) { i -> if (i < 600) 0 else if (i < 700) (i % 3).toByte() else -1 }
        // Both encoders must give the same layout; only the fourth byte differs, 0 for
        // single-sided and 1 for duplex.
        for ((block, duplex) in listOf(PrintUtils.zipComForPc(rows) to 0, PrintUtils.zipComDoubleForPc(rows) to 1)) {
            val header = ByteBuffer.wrap(block)
            assertArrayEquals(byteArrayOf(0x1B, 'B'.code.toByte(), 'P'.code.toByte(), duplex.toByte()), block.copyOf(4))
            // The header is read big-endian: row count at offset 4, row width at 6, payload length
            // at 8.
            assertEquals(100, header.getShort(4).toInt())
            assertEquals(12, header.getShort(6).toInt())
            assertEquals(block.size - 12, header.getInt(8))
            assertTrue((12 until block.size step 2).none { block[it] == 0.toByte() })
            // Decoding the payload after the header must give back exactly the input rows.
            assertArrayEquals(rows, unRle(block.copyOfRange(12, block.size), rows.size))
        }
        assertEquals(listOf<Byte>(0x1B, 'B'.code.toByte(), 'D'.code.toByte(), 'S'.code.toByte(), 1), NewBiRle8.getHeadForDoc(true).toList())
        assertEquals(listOf<Byte>(0x1B, 'B'.code.toByte(), 'D'.code.toByte(), 'E'.code.toByte(), 0), NewBiRle8.getFootForDoc(false).toList())
    }

    @Test
    fun ippHeaderIsAPrintJobRequest() {
        val map = hashMapOf("job-attributes" to "copies:integer:2", "job-name" to "Unknown", "requesting-user-name" to "anonymous")
        val url = "http://127.0.0.1:631/ipp/print"
        val buffer = IppOperation(PrintFixtures.app).getIppHeader(url, map)
        assertEquals(0, buffer.position())
        // Version 1.1 and the Print-Job operation code; the request id after them goes unchecked.
        assertEquals(0x0101, buffer.short.toInt())
        assertEquals(0x0002, buffer.short.toInt())
        buffer.int
        val seen = ArrayList<String>()
        while (true) {
            // Tag 0x03 ends the attributes, other tags below 0x10 open a group, and the rest are
            // attributes with 2-byte name and value lengths.
            val tag = buffer.get().toInt()
            if (tag == 0x03) break
            if (tag < 0x10) {
                seen += "group $tag"
                continue
            }
            val name = String(ByteArray(buffer.short.toInt()).also { buffer.get(it) })
            val value = ByteArray(buffer.short.toInt()).also { buffer.get(it) }
            // Tag 0x21 values are read as four-byte integers, all others as text.
            seen += "%02x %s %s".format(tag, name, if (tag == 0x21) ByteBuffer.wrap(value).int else String(value))
        }
        assertFalse(buffer.hasRemaining())
        // The copies entry given as name:type:value lands as an integer in group 2, after the five
        // group-1 attributes in a fixed order, whatever order the map iterates in.
        val want = listOf(
            "group 1", "47 attributes-charset utf-8", "48 attributes-natural-language en", "45 printer-uri $url",
            "42 requesting-user-name anonymous", "42 job-name Unknown", "group 2", "21 copies 2"
        )
        assertEquals(want, seen)
    }
}
