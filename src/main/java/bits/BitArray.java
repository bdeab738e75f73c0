/*
 * Growable bit sequence packed into 32-bit words, where bit i lives in word i/32 at position i&31.
 * The append methods call ensureCapacity before writing, so the backing array always holds at
 * least size bits. Reads, byte copying, XOR and text output all use the same index layout.
 */
package bits;

import java.util.Arrays;

public final class BitArray implements Cloneable {
  private int[] bits;
  private int size;

  public BitArray() {
    this.size = 0;
    this.bits = new int[1];
  }

  BitArray(int[] bits, int size) {
    this.bits = bits;
    this.size = size;
  }

  /**
   * Grows only when needed, to exactly enough words for size bits, and copies the old words so
   * earlier bits are kept.
   */
  private void ensureCapacity(int size) {
    if (size > bits.length * 32) {
      int[] newBits = newWordArray(size);
      System.arraycopy(bits, 0, newBits, 0, bits.length);
      bits = newBits;
    }
  }
  
  private static int[] newWordArray(int size) {
    // Rounds up to whole words: 33 bits need (33+31)/32 = 2 words.
    return new int[((size + 31) / 32)];
  }
  
  public void appendBit(boolean bit) {
    ensureCapacity(size + 1);
    if (bit) {
      // Example: at size 33 this sets bit 1 of word 1.
      bits[size/32] |= (1 << (size & 0x1F));
    }
    size++;
  }
  
  public void appendBitArray(BitArray other) {
    int otherSize = other.size;
    ensureCapacity(size + otherSize);
    for (int i = 0; i < otherSize; i++) {
      appendBit(other.getBit(i));
    }
  }
  
  public void appendBits(int value, int numBits) {
    if (numBits < 0 || numBits > 32) {
      throw new IllegalArgumentException("Num bits must be between 0 and 32");
    }
    ensureCapacity(size + numBits);
    // Emits the low numBits of value most significant first, so appendBits(5, 3) appends true,
    // false, true.
    for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
      appendBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
    }
  }
  
  @Override
  public BitArray clone() {
    return new BitArray(bits.clone(), size);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BitArray)) {
      return false;
    }
    BitArray other = (BitArray) o;
    return size == other.size && Arrays.equals(bits, other.bits);
  }

  public boolean getBit(int i) {
    return (bits[i / 32] & (1 << (i & 0x1F))) != 0;
  }
  
  public int getSize() {
    return size;
  }
  
  public int getByteCount() {
    // Rounds up to whole bytes, so 9 bits give 2.
    return (size + 7) / 8;
  }

  @Override
  public int hashCode() {
    return 31 * size + Arrays.hashCode(bits);
  }
  
  public void copyToBytes(int bitOffset, byte[] byteArray, int byteOffset, int numBytes) {
    for (int i = 0; i < numBytes; i++) {
      int theByte = 0;
      for (int j = 0; j < 8; j++) {
        // The first bit read becomes the byte's high bit (1<<7), so bits are packed most
        // significant first.
        if (getBit(bitOffset)) {
          theByte |= 1 << (7 - j);
        }
        bitOffset++;
      }
      byteArray[byteOffset + i] = (byte) theByte;
    }
  }
  
  public void xorWith(BitArray other) {
    if (size != other.size) {
      throw new IllegalArgumentException("Sizes don't match");
    }
    for (int i = 0; i < bits.length; i++) {
        // The last int could be incomplete (i.e. not have 32 bits in
        // it) but there is no problem since 0 XOR 0 == 0.
        bits[i] ^= other.bits[i];
    }
  }
  
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(size + (size / 8) + 1);
    for (int i = 0; i < size; i++) {
      // A space goes before every group of eight bits, including the first group.
      if ((i & 0x07) == 0) {
        result.append(' ');
      }
      result.append(getBit(i) ? 'X' : '.');
    }
    return result.toString();
  }
}
