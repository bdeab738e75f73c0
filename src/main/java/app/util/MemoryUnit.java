/*
 * Multiplies an amount by the unit's byte count, e.g. MEGABYTES.toBytes(2) is 2097152.
 */
package app.util;

/**
 * A unit of memory size.
 */
public enum MemoryUnit {
    MEGABYTES(1024L * 1024L);

    private final long bytes;

    MemoryUnit(long bytes) {
        this.bytes = bytes;
    }

    public long toBytes(long amount) {
        return amount * bytes;
    }
}
