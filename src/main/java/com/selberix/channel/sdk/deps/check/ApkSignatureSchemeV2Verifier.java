/*
 * Locates the APK Signing Block from the end of the zip. findEocd finds the EOCD record, whose
 * central-directory offset leads to the block's 24-byte footer, and checkSignature slices the
 * block's ID-value pairs into a SignatureInfo that also keeps the three offsets. verify builds on
 * that: it parses the v2 entry's first signer and checks its signature over the signed data with
 * the declared key. It then compares the signed digest with contentDigest's recomputation over the
 * file and matches the first certificate to the key. Every ByteBuffer here is little-endian, and
 * slices share the bytes read from the file.
 */
package com.selberix.channel.sdk.deps.check;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The APK Signing Block (just before the zip central directory): its ID-value pairs, and the
 * verification of its APK Signature Scheme v2 block (signer signature over the signed data, and
 * the signed content digest of the APK's sections).
 */
public final class ApkSignatureSchemeV2Verifier {
    public static final int APK_SIGNATURE_SCHEME_V2_BLOCK_ID = 0x7109871a;
    /**
     * The footer's magic, held as the two little-endian longs that follow the size; checkSignature
     * compares MAGIC_LO first, then MAGIC_HI.
     */
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;
    /**
     * Sections are digested in chunks of at most 1 MiB; a 2.5 MiB section gives three chunks of 1,
     * 1 and 0.5 MiB.
     */
    private static final int CHUNK = 1024 * 1024;

    private ApkSignatureSchemeV2Verifier() {
    }

    /** Where the signing block stands and what it holds. */
    public static final class SignatureInfo {
        /**
         * Keys are block IDs in file order (LinkedHashMap); values are little-endian slices of the
         * block's bytes, starting right after each ID.
         */
        private final Map<Integer, ByteBuffer> block;
        /**
         * Absolute file offsets: blockOffset is the block's first byte (its leading size field),
         * centralDirOffset where the central directory begins, eocdOffset where the EOCD record
         * begins; contentDigest needs all three.
         */
        final long blockOffset;
        final long centralDirOffset;
        final long eocdOffset;

        SignatureInfo(Map<Integer, ByteBuffer> block, long blockOffset, long centralDirOffset, long eocdOffset) {
            this.block = block;
            this.blockOffset = blockOffset;
            this.centralDirOffset = centralDirOffset;
            this.eocdOffset = eocdOffset;
        }

        /** The v2 signature entry, or null. */
        public ByteBuffer getSignatureBlock() {
            return block.get(APK_SIGNATURE_SCHEME_V2_BLOCK_ID);
        }

        /** Every ID-value pair of the signing block. */
        public Map<Integer, ByteBuffer> getApkSignatureSchemeV2Block() {
            // Returns the field itself, so callers, the v3 reader included, see every entry, v2 or
            // not.
            return block;
        }
    }

    /** The signing block of the APK, or null when it has none. */
    public static SignatureInfo checkSignature(String apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long eocd = findEocd(file);
            if (eocd < 0) {
                return null;
            }
            // The EOCD holds the central directory's start at byte 16 as an unsigned 32-bit value;
            // the mask keeps offsets above 2 GiB positive.
            long cd = readLe(file, eocd + 16, 4).getInt() & 0xffffffffL;
            // Below 32 bytes there is no room for a block: the smallest one is the 8-byte leading
            // size plus the 24-byte footer.
            if (cd < 32) {
                return null;
            }
            // The footer is the block's last 24 bytes: the size repeated as a long, then the two
            // magic longs.
            ByteBuffer footer = readLe(file, cd - 24, 24);
            long size = footer.getLong();
            // size counts everything after the leading size field, footer included, so it must be
            // at least 24 and, with that 8-byte field, must fit before the central directory.
            if (footer.getLong() != MAGIC_LO || footer.getLong() != MAGIC_HI || size < 24 || size > cd - 8) {
                return null;
            }
            // Example: cd = 4096 and size = 1000 put the block at 3088, and 1008 bytes are read up
            // to 4096.
            long offset = cd - size - 8;
            ByteBuffer all = readLe(file, offset, (int) (size + 8));
            // The leading size must equal the footer's copy, otherwise these bytes are not taken
            // as a signing block.
            if (all.getLong() != size) {
                return null;
            }
            Map<Integer, ByteBuffer> pairs = new LinkedHashMap<>();
            ByteBuffer body = slice(all, 8, all.capacity() - 24);
            // Pairs start after the leading size field; the loop stops once fewer than 12 bytes
            // remain, too few for an 8-byte length and a 4-byte ID.
            while (body.remaining() >= 12) {
                long length = body.getLong();
                // A pair's length covers its 4-byte ID and its value, so it must be at least 4 and
                // fit in what is left; anything else fails the whole read rather than returning
                // partial pairs.
                if (length < 4 || length > body.remaining()) {
                    throw new IOException("bad signing block entry");
                }
                int id = body.getInt();
                // A repeated ID keeps the later value.
                pairs.put(id, slice(body, body.position(), (int) length - 4));
                body.position(body.position() + (int) length - 4);
            }
            return new SignatureInfo(pairs, offset, cd, eocd);
        }
    }

    /** The first signer's certificate when the v2 signature and digest hold, else an empty array. */
    public static byte[] verify(String apk) throws IOException {
        SignatureInfo info = checkSignature(apk);
        // A file with no signing block throws, unlike a failed check, which returns an empty
        // array.
        if (info == null) {
            throw new FileNotFoundException("no signing block: " + apk);
        }
        // When the block has no v2 entry this is null, and the exception the next lines then raise
        // is caught below, giving an empty array.
        ByteBuffer v2 = info.getSignatureBlock();
        try {
            // The v2 value is a length-prefixed list of signers, and the inner call takes only the
            // first. Each lengthPrefixed call advances its source, so the following calls must
            // keep the signer's layout: signed data, signatures, public key.
            ByteBuffer signer = lengthPrefixed(lengthPrefixed(v2.duplicate().order(ByteOrder.LITTLE_ENDIAN)));
            ByteBuffer signedData = lengthPrefixed(signer);
            ByteBuffer signatures = lengthPrefixed(signer);
            byte[] publicKey = bytes(lengthPrefixed(signer));
            // Only the first signature record is used; its algorithm id picks the key type, the
            // signature algorithm and the digest.
            ByteBuffer signature = lengthPrefixed(signatures);
            int algorithm = signature.getInt();
            byte[] sig = bytes(lengthPrefixed(signature));
            String[] names = algorithm(algorithm);
            PublicKey key = KeyFactory.getInstance(names[0]).generatePublic(new X509EncodedKeySpec(publicKey));
            Signature verifier = Signature.getInstance(names[1]);
            verifier.initVerify(key);
            // duplicate keeps signedData's position at 0, so the digests and certificates can
            // still be parsed from it after the check.
            verifier.update(signedData.duplicate());
            if (!verifier.verify(sig)) {
                return new byte[0];
            }
            // Signed data starts with a digest list, then a certificate list; the last digest
            // whose algorithm matches the signature's is the one compared.
            ByteBuffer digests = lengthPrefixed(signedData);
            ByteBuffer certificates = lengthPrefixed(signedData);
            byte[] expected = null;
            while (digests.hasRemaining()) {
                ByteBuffer digest = lengthPrefixed(digests);
                if (digest.getInt() == algorithm) {
                    expected = bytes(lengthPrefixed(digest));
                }
            }
            if (expected == null || !Arrays.equals(expected, contentDigest(apk, info, names[2]))) {
                return new byte[0];
            }
            byte[] certificate = bytes(lengthPrefixed(certificates));
            java.security.cert.Certificate parsed = java.security.cert.CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(certificate));
            // The first certificate must carry exactly the signer's encoded public key.
            if (!Arrays.equals(publicKey, parsed.getPublicKey().getEncoded())) {
                return new byte[0];
            }
            return certificate;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** Key algorithm, signature algorithm, digest of a v2 signature algorithm id. */
    private static String[] algorithm(int id) {
        // Unknown ids throw IllegalArgumentException, which verify turns into an empty array.
        switch (id) {
            case 0x0103: return new String[]{"RSA", "SHA256withRSA", "SHA-256"};
            case 0x0104: return new String[]{"RSA", "SHA512withRSA", "SHA-512"};
            case 0x0201: return new String[]{"EC", "SHA256withECDSA", "SHA-256"};
            case 0x0202: return new String[]{"EC", "SHA512withECDSA", "SHA-512"};
            case 0x0301: return new String[]{"DSA", "SHA256withDSA", "SHA-256"};
            default: throw new IllegalArgumentException("signature algorithm " + id);
        }
    }

    /** The chunked digest of the entries, the central directory and the EOCD (pointing at the block). */
    private static byte[] contentDigest(String apk, SignatureInfo info, String digestName) throws Exception {
        MessageDigest top = MessageDigest.getInstance(digestName);
        MessageDigest chunkDigest = MessageDigest.getInstance(digestName);
        java.io.ByteArrayOutputStream chunks = new java.io.ByteArrayOutputStream();
        int count = 0;
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            // The EOCD copy runs from its start to the end of the file, comment included.
            ByteBuffer eocd = readLe(file, info.eocdOffset, (int) (file.length() - info.eocdOffset));
            // The digested EOCD carries the block's offset where the central-directory offset was,
            // so the digest covers the file as it would read with the block absent.
            eocd.putInt(16, (int) info.blockOffset);
            // Three sections in this order: the entries up to the block, the central directory,
            // and the patched EOCD; the block itself is never digested, and each section is held
            // whole in memory.
            byte[][] sections = {read(file, 0, info.blockOffset),
                    read(file, info.centralDirOffset, info.eocdOffset - info.centralDirOffset), eocd.array()};
            for (byte[] section : sections) {
                for (int at = 0; at < section.length; at += CHUNK) {
                    int length = Math.min(CHUNK, section.length - at);
                    // Each chunk digest covers a prefix byte, the chunk's length as a 4-byte
                    // little-endian int, then the chunk; digest() also resets chunkDigest for the
                    // next chunk.
                    chunkDigest.update((byte) 0xa5);
                    chunkDigest.update(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(length).array());
                    chunkDigest.update(section, at, length);
                    chunks.write(chunkDigest.digest());
                    count++;
                }
            }
        }
        // The top digest covers its own prefix byte, the chunk count, then the chunk digests in
        // order; sections of 3 MiB, 2 KiB and 22 bytes give count 3 + 1 + 1 = 5.
        top.update((byte) 0x5a);
        top.update(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(count).array());
        top.update(chunks.toByteArray());
        return top.digest();
    }

    /**
     * Scans backwards from the last position where a 22-byte EOCD fits, at most 65535 comment
     * bytes back. It accepts a position with the EOCD signature whose comment-length field (bytes
     * 20–21) reaches exactly to the end of the file. A 1000-byte file with a 10-byte comment has
     * its EOCD at 968. The result is -1 when nothing matches, files shorter than 22 bytes
     * included.
     */
    static long findEocd(RandomAccessFile file) throws IOException {
        long length = file.length();
        for (long at = length - 22; at >= Math.max(0, length - 22 - 0xffff); at--) {
            ByteBuffer head = readLe(file, at, 22);
            if (head.getInt(0) == 0x06054b50 && (head.getShort(20) & 0xffff) == length - at - 22) {
                return at;
            }
        }
        return -1;
    }

    static ByteBuffer readLe(RandomAccessFile file, long offset, int length) throws IOException {
        return ByteBuffer.wrap(read(file, offset, length)).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Reads exactly length bytes at offset; readFully throws EOFException when the file ends
     * first.
     */
    private static byte[] read(RandomAccessFile file, long offset, long length) throws IOException {
        byte[] bytes = new byte[(int) length];
        file.seek(offset);
        file.readFully(bytes);
        return bytes;
    }

    /**
     * An independent little-endian view of [start, start + length) that leaves the source's
     * position and limit untouched; slice() alone would reset the byte order to big-endian.
     */
    static ByteBuffer slice(ByteBuffer buffer, int start, int length) {
        ByteBuffer copy = buffer.duplicate();
        copy.position(start).limit(start + length);
        return copy.slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Reads a 4-byte little-endian length, returns that many bytes as a slice and moves the source
     * past them; a negative length or one beyond the remaining bytes throws IOException.
     */
    private static ByteBuffer lengthPrefixed(ByteBuffer buffer) throws IOException {
        int length = buffer.getInt();
        if (length < 0 || length > buffer.remaining()) {
            throw new IOException("bad length " + length);
        }
        ByteBuffer result = slice(buffer, buffer.position(), length);
        buffer.position(buffer.position() + length);
        return result;
    }

    /**
     * Copies what remains without moving the buffer's position.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return bytes;
    }
}
