package storage.file;

import download.StorageHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The RandomAccessWriter Class.
 */
public class RandomAccessWriter implements RandomWriter {
    /**
     * The file and the buffered stream share one descriptor, so buffered writes land at the file
     * pointer that seek moves.
     */
    private final RandomAccessFile file;
    private final FileDescriptor fileDescriptor;
    private final BufferedOutputStream buffer;

    /**
     * Instantiates a new random access writer.
     *
     * @param file the file
     * @throws IOException Signals that an I/O exception has occurred.
     */
    RandomAccessWriter(final File file) throws IOException {
        this.file = new RandomAccessFile(file, "rw");
        this.fileDescriptor = this.file.getFD();
        // Wraps the same descriptor, so every write goes through the RandomAccessFile's file
        // pointer.
        this.buffer = new BufferedOutputStream(new FileOutputStream(this.file.getFD()));
    }

    @Override
    public void setLength(final long newLength) throws IOException {
        file.setLength(newLength);
    }

    @Override
    public void flushAndSync() throws IOException {
        buffer.flush();
        // The flush must come first; bytes still in the buffer have not reached the descriptor and
        // would not be synced.
        fileDescriptor.sync();
    }

    @Override
    public void seek(final long pos) throws IOException {
        // Bytes still buffered are flushed first so they land where write was called.
        buffer.flush();
        file.seek(pos);
    }

    @Override
    public void close() throws IOException {
        // The buffer is closed first so pending bytes are flushed while the descriptor is still
        // open.
        buffer.close();
        file.close();
    }

    @Override
    public void write(final byte[] buf, final int offset, final int length) throws IOException {
        buffer.write(buf, offset, length);
    }

    /**
     * Factory for {@link RandomAccessWriter}.
     */
    public static class Factory implements StorageHelper.WriterCreator {

        @Override
        public RandomWriter create(final File file) throws IOException {
            return new RandomAccessWriter(file);
        }

        @Override
        public boolean supportsSeek() {
            // Seek is supported because positions move the shared file pointer directly.
            return true;
        }
    }
}
