/*
 * Loads a firmware image, appends its checksum byte and slices the result for BluetoothManager.
 * Example: a 479-byte image becomes 480 bytes, which is two 240-byte blocks of twelve 20-byte
 * chunks each.
 */
package com.meizu.smart.wristband.ota.suota.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * A firmware image with its CRC (the XOR of its bytes) after it, sent in blocks of blockSize
 * bytes, each written in chunks of at most 20 bytes.
 */
public class File {

    public static final int CHUNK_SIZE = 20;

    private final byte[] bytes;
    private int blockSize = 240;

    private File(byte[] image) {
        // Example: the bytes 01, 02, 04 give 07, which is stored as a fourth byte.
        byte crc = 0;
        for (byte b : image) {
            crc ^= b;
        }
        bytes = Arrays.copyOf(image, image.length + 1);
        bytes[image.length] = crc;
    }

    public static File getByFileName(String path) throws IOException {
        // Reads the whole file into memory; an unreadable path throws IOException to the caller.
        return new File(Files.readAllBytes(Paths.get(path)));
    }

    public void setFileBlockSize(int blockSize) {
        // Must be positive and set before the transfer begins, since block counts, sizes and
        // offsets are all derived from it on each call.
        this.blockSize = blockSize;
    }

    public int getNumberOfBlocks() {
        // Ceiling division: 481 bytes in 240-byte blocks give 3 blocks.
        return (bytes.length + blockSize - 1) / blockSize;
    }

    /** The size of the block: blockSize, or what is left for the last one. */
    public int getBlockSize(int block) {
        return Math.min(blockSize, bytes.length - block * blockSize);
    }

    /** The chunks of the block, in order. */
    public byte[][] getBlock(int block) {
        int start = block * blockSize;
        int size = getBlockSize(block);
        // Ceiling division again: a final block of 1 byte still gets one chunk.
        byte[][] chunks = new byte[(size + CHUNK_SIZE - 1) / CHUNK_SIZE][];
        for (int i = 0; i < chunks.length; i++) {
            chunks[i] = Arrays.copyOfRange(bytes, start + i * CHUNK_SIZE, start + Math.min(size, (i + 1) * CHUNK_SIZE));
        }
        return chunks;
    }
}
