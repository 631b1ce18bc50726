/*
 * Copies each print, println and write call onto two wrapped PrintWriters, first then second, so
 * one stream of output reaches two destinations. The superclass is built on System.out with
 * autoflush only because PrintWriter needs a target in its constructor. The overridden methods
 * skip that stream and write only to the two wrapped writers. close and flush are also passed on
 * to both.
 */
package com.pridaria.logger;

import java.io.PrintWriter;

/**
 * Passes output to the two specified writers
 */
public class MultiPrintWriter extends PrintWriter {
	/**
	 * Receives each call first, so if it throws, the second writer does not receive that call.
	 */
	private PrintWriter firstWriter;
	private PrintWriter secondWriter;

	/**
	 * Neither writer is checked for null, so a null writer makes the first forwarded call throw
	 * NullPointerException.
	 */
	public MultiPrintWriter(PrintWriter writer1, PrintWriter writer2) {
		super(System.out, true);
		this.firstWriter = writer1;
		this.secondWriter = writer2;
	}

	/**
	 * Closes only the two wrapped writers, because super.close is not called and the System.out
	 * stream stays open.
	 */
	public void close() {
		this.firstWriter.close();
		this.secondWriter.close();
	}

	/**
	 * The wrapped writers flush on println only if they were built with autoflush, so this call
	 * pushes out any buffered output.
	 */
	public void flush() {
		this.firstWriter.flush();
		this.secondWriter.flush();
	}

	public void print(boolean b) {
		this.firstWriter.print(b);
		this.secondWriter.print(b);
	}

	public void print(char c) {
		this.firstWriter.print(c);
		this.secondWriter.print(c);
	}

	public void print(char[] s) {
		this.firstWriter.print(s);
		this.secondWriter.print(s);
	}

	public void print(double d) {
		this.firstWriter.print(d);
		this.secondWriter.print(d);
	}

	public void print(float f) {
		this.firstWriter.print(f);
		this.secondWriter.print(f);
	}

	public void print(int i) {
		this.firstWriter.print(i);
		this.secondWriter.print(i);
	}

	public void print(long l) {
		this.firstWriter.print(l);
		this.secondWriter.print(l);
	}

	public void print(Object obj) {
		this.firstWriter.print(obj);
		this.secondWriter.print(obj);
	}

	public void print(String s) {
		this.firstWriter.print(s);
		this.secondWriter.print(s);
	}

	public void println() {
		this.firstWriter.println();
		this.secondWriter.println();
	}

	public void println(boolean x) {
		this.firstWriter.println(x);
		this.secondWriter.println(x);
	}

	public void println(char x) {
		this.firstWriter.println(x);
		this.secondWriter.println(x);
	}

	public void println(char[] x) {
		this.firstWriter.println(x);
		this.secondWriter.println(x);
	}

	public void println(double x) {
		this.firstWriter.println(x);
		this.secondWriter.println(x);
	}

	public void println(float x) {
		this.firstWriter.println(x);
		this.secondWriter.println(x);
	}

	public void println(int x) {
		this.firstWriter.println(x);
		this.secondWriter.println(x);
	}

	public void println(long x) {
		this.firstWriter.println(x);
		this.secondWriter.println(x);
	}

	public void println(Object x) {
		this.firstWriter.println(x);
		this.secondWriter.println(x);
	}

	public void println(String x) {
		this.firstWriter.println(x);
		this.secondWriter.println(x);
	}

	public void write(char[] buf) {
		this.firstWriter.write(buf);
		this.secondWriter.write(buf);
	}

	/**
	 * off and len go unchanged to both writers, so each writes the same slice; for example, off 2
	 * and len 3 writes buf[2] through buf[4] to each.
	 */
	public void write(char[] buf, int off, int len) {
		this.firstWriter.write(buf, off, len);
		this.secondWriter.write(buf, off, len);
	}

	public void write(int c) {
		this.firstWriter.write(c);
		this.secondWriter.write(c);
	}

	public void write(String s) {
		this.firstWriter.write(s);
		this.secondWriter.write(s);
	}

	public void write(String s, int off, int len) {
		this.firstWriter.write(s, off, len);
		this.secondWriter.write(s, off, len);
	}
}
