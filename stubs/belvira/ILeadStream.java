// Stand-in for the imaging toolkit's ILeadStream: a seekable stream of bytes.
package belvira;

import java.io.InputStream;
import java.io.OutputStream;

public interface ILeadStream {
	/**
	 * Reads up to count bytes at the current position; returns how many were read.
	 */
	int read(byte[] buffer, int count);

	/**
	 * Writes count bytes at the current position, extending the stream past its end.
	 */
	void write(byte[] buffer, int count);

	/**
	 * Moves the current position and returns it.
	 */
	long seek(LeadSeekOrigin origin, long offset);

	/**
	 * Reads from the current position on.
	 */
	InputStream toInputStream();

	/**
	 * Writes at the current position on.
	 */
	OutputStream toOutputStream();
}
