package storage.file;

import java.io.IOException;

/**
 * Output that can be written at random positions.
 */
public interface RandomWriter {

    /**
     * Sets the length of the written file.
     */
    public void setLength(final long newLength) throws IOException, IllegalAccessException;

    /**
     * Flushes buffered data and syncs it to the storage device.
     */
    public void flushAndSync() throws IOException;

    /**
     * Moves the write position.
     */
    public void seek(final long pos) throws IOException, IllegalAccessException;

    /**
     * Closes the writer.
     */
    public void close() throws IOException;

    /**
     * Writes the buffer to the current location of the {@link RandomWriter}.
     */
    public void write(final byte[] buf, final int offset, final int length) throws IOException;
}
