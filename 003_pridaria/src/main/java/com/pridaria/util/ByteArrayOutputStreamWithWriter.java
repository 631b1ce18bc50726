package com.pridaria.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * ByteArrayOutputStream with writer access to reuse ByteArray for string
 * Usually used to provide string in some format and reuse buf by OutputStream.write
 * with providing length of response by using utilities writer and size methods
 */
public class ByteArrayOutputStreamWithWriter extends
    ByteArrayOutputStream {

  /**
   * Requested sizes above this are clamped to it.
   */
  protected static final int MAX_ARRAYSIZE = Integer.MAX_VALUE - 8;

  protected Writer           wr;
  protected int              initalCapacity;

  /**
   * Creates a new byte array output stream. The buffer capacity is
   * initially 4096 bytes, though its size increases if necessary.
   */
  public ByteArrayOutputStreamWithWriter() {
    this(4096);
  }

  /**
   * Creates a new byte array output stream, with a buffer capacity of
   * the specified size, in bytes.
   *
   * @param   size   the initial size.
   * @exception  IllegalArgumentException if size is negative.
   */
  public ByteArrayOutputStreamWithWriter(int size) {
    super(size > MAX_ARRAYSIZE ? MAX_ARRAYSIZE : size);
    // Kept so reset() can shrink the buffer back to this size.
    initalCapacity = buf.length;
    // Text written through this writer is encoded as UTF-8 into this same buffer. The writer
    // buffers chars, so buf and size() lag until it is flushed.
    wr = new OutputStreamWriter(this, Charset.forName("UTF-8"));
  }

  public Writer getWriter() {
    return wr;
  }

  public byte[] getBuffer() {
    // The returned array is the live internal buffer, valid only up to size().
    try {
      wr.flush();
    } catch (IOException e) {}
    return buf;
  }

  @Override
  public void reset() {
    // Flushing first keeps pending writer text from landing after the reset. If flush throws,
    // nothing is reset.
    try {
      wr.flush();
      super.reset();
      // A buffer that grew past the initial capacity is replaced so its memory can be released.
      if (buf.length > initalCapacity) {
        buf = new byte[initalCapacity];
      }
    } catch (IOException e) {}
  }

  /**
   * Creates a newly allocated byte array. Its size is the current
   * size of this output stream and the valid contents of the buffer
   * have been copied into it.
   *
   * @return  the current contents of this output stream, as a byte array.
   * @see     java.io.ByteArrayOutputStream#size()
   */
  @Override
  public byte[] toByteArray() {
    // Flush so text written via getWriter() is included in the copy.
    try {
      wr.flush();
    } catch (Exception e) {}
    return super.toByteArray();
  }

}
