/*
 * Delegates output to a wrapped servlet output stream. Each write, print and println overload
 * declared here passes its argument straight through. close does nothing, so code handed this
 * stream can close it while the underlying response stream stays usable.
 */
package renvanix.http;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

public class RenvaNixServletOuputStreamWrapper extends ServletOutputStream {

	/**
	 * This is the stream that all delegated output goes to. It is set once in the constructor, and
	 * if it is null, any delegating method throws NullPointerException.
	 */
	private ServletOutputStream os;
	
	public RenvaNixServletOuputStreamWrapper(ServletOutputStream outputStream) {
		this.os = outputStream;
	}
	

	@Override
	public void write(int b) throws IOException {
       os.write(b);
	}
	
	/**
	 * Since close neither flushes nor closes the wrapped stream, buffered bytes are pushed out
	 * only by an explicit flush or by whoever owns the wrapped stream.
	 */
	@Override
	public void close() throws IOException {
		// deliberately does not close the wrapped stream
	}

	@Override
	public void print(boolean b) throws IOException {
		os.print(b);
	}

	@Override
	public void print(char c) throws IOException {
		os.print(c);
	}

	@Override
	public void print(double d) throws IOException {
		os.print(d);
	}

	@Override
	public void print(float f) throws IOException {
		os.print(f);
	}

	@Override
	public void print(int i) throws IOException {
		os.print(i);
	}

	@Override
	public void print(long l) throws IOException {
		os.print(l);
	}

	@Override
	public void print(String s) throws IOException {
		os.print(s);
	}

	@Override
	public void println() throws IOException {
		os.println();
	}

	@Override
	public void println(boolean b) throws IOException {
		os.println(b);
	}

	@Override
	public void println(char c) throws IOException {
		os.println(c);
	}

	@Override
	public void println(double d) throws IOException {
		os.println(d);
	}

	@Override
	public void println(float f) throws IOException {
		os.println(f);
	}

	@Override
	public void println(int i) throws IOException {
		os.println(i);
	}

	@Override
	public void println(long l) throws IOException {
		os.println(l);
	}

	@Override
	public void println(String s) throws IOException {
		os.println(s);
	}

	/**
	 * flush is the only path through this wrapper that pushes buffered bytes of the wrapped stream
	 * onward.
	 */
	@Override
	public void flush() throws IOException {
		os.flush();
	}





	/**
	 * Forwarding the bulk call directly avoids OutputStream's default, which loops over write(int)
	 * one byte at a time.
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		os.write(b, off, len);
	}


	@Override
	public void write(byte[] b) throws IOException {
		os.write(b);
	}

}
