/*
 * Builds small zip files shaped like APKs, some with an APK signing block added, and reads them
 * with Client.read. apk writes three one-byte entries and sets the zip comment. withSigningBlock
 * splices a signing block in front of the central directory and repairs the end record's offset.
 * The test checks that block values override the comment, that an empty comment yields no values,
 * and that ChannelTool gives "" for the app itself.
 */
package com.r2.diablo.arch.mpass.launcher

import com.selberix.channel.sdk.Client
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Job: the channel reader takes the APK's signing-block values, else its zip comment; ChannelTool falls back to "". */
@RunWith(RobolectricTestRunner::class)
class ChannelToolTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Each of the three entries holds one byte. Only the names and the comment matter to the
     * reader.
     */
    private fun apk(comment: String): File {
        val file = folder.newFile()
        ZipOutputStream(file.outputStream()).use { zip ->
            for (name in listOf("META-INF/CERT.SF", "META-INF/CERT.RSA", "classes.dex")) {
                zip.putNextEntry(ZipEntry(name)); zip.write(1); zip.closeEntry()
            }
            zip.setComment(comment)
        }
        return file
    }

    /** Puts a signing block holding the v2 id and the channel id (0x71777777) before the central directory. */
    private fun withSigningBlock(file: File, channel: String): File {
        val bytes = file.readBytes()
        // The search starts 22 bytes from the end, the minimum size of the zip
        // end-of-central-directory record, and goes back to find its 0x06054b50 signature.
        val eocd = (bytes.size - 22 downTo 0).first { ByteBuffer.wrap(bytes, it, 4).order(ByteOrder.LITTLE_ENDIAN).int == 0x06054b50 }
        // Offset 16 of the end record holds the central directory's start, which is where the
        // block must go.
        val cd = ByteBuffer.wrap(bytes, eocd + 16, 4).order(ByteOrder.LITTLE_ENDIAN).int
        val pairs = listOf(0x7109871a to byteArrayOf(0), 0x71777777 to channel.toByteArray())
        // Each pair costs 8 length bytes, 4 id bytes and its value. With the test's 28-character
        // channel that is 13 + 40 = 53.
        val pairsSize = pairs.sumOf { 12 + it.second.size }
        // The extra 32 bytes are the leading size, the trailing size and the 16-byte magic, so the
        // example block is 85 bytes.
        val block = ByteBuffer.allocate(pairsSize + 32).order(ByteOrder.LITTLE_ENDIAN)
        // Both size fields count everything after the leading one: 53 + 8 + 16 = 77 in the
        // example.
        block.putLong((pairsSize + 24).toLong())
        pairs.forEach { (id, value) -> block.putLong(4L + value.size).putInt(id).put(value) }
        block.putLong((pairsSize + 24).toLong()).put("APK Sig Block 42".toByteArray())
        val out = folder.newFile()
        out.writeBytes(bytes.copyOfRange(0, cd) + block.array() + bytes.copyOfRange(cd, bytes.size))
        // Inserting the block moved the end record by block.capacity(). Its offset field, 16 bytes
        // in, is rewritten to cd + capacity so the reader still finds the central directory.
        RandomAccessFile(out, "rw").use { it.seek((eocd + block.capacity() + 16).toLong()); it.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(cd + block.capacity()).array()) }
        return out
    }

    @Test
    fun channelFromSigningBlockElseCommentElseDefault() {
        val commented = apk("c=1001\npullup=yzb://home")
        // Without a block, the comment's lines are the values read.
        assertEquals("yzb://home", Client.read(commented.path).result.`val`["pullup"])
        val signed = withSigningBlock(commented, "pullup!!=yzb://game\nc!!=2002")
        // The comment still says c=1001, so reading 2002 shows that the block's values win over
        // the comment.
        assertEquals("2002", Client.read(signed.path).result.`val`["c"])
        // An empty comment gives null or empty values, and never a non-empty map.
        assertEquals(false, Client.read(apk("").path).result.`val`?.isNotEmpty() == true)

        // the app's own package file carries no channel values
        assertEquals("", ChannelTool.getJumpPageType(RuntimeEnvironment.getApplication()))
    }
}
