// Stand-in for the imaging toolkit's LeadStreamFactory: streams held in memory.
package belvira;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public final class LeadStreamFactory {
	private LeadStreamFactory() {
	}

	public static ILeadStream create() {
		return new MemoryStream(new byte[0]);
	}

	public static ILeadStream create(byte[] data) {
		return new MemoryStream(data.clone());
	}

	private static class MemoryStream implements ILeadStream {
		private byte[] _data;
		private int _length;
		private int _position;

		MemoryStream(byte[] data) {
			_data = data;
			_length = data.length;
		}

		@Override
		public synchronized int read(byte[] buffer, int count) {
			int n = Math.max(0, Math.min(count, _length - _position));
			System.arraycopy(_data, _position, buffer, 0, n);
			_position += n;
			return n;
		}

		@Override
		public synchronized void write(byte[] buffer, int count) {
			if (_position + count > _data.length)
				_data = Arrays.copyOf(_data, Math.max(_position + count, _data.length * 2));
			System.arraycopy(buffer, 0, _data, _position, count);
			_position += count;
			_length = Math.max(_length, _position);
		}

		@Override
		public synchronized long seek(LeadSeekOrigin origin, long offset) {
			long base = origin == LeadSeekOrigin.BEGIN ? 0 : origin == LeadSeekOrigin.CURRENT ? _position : _length;
			_position = (int) Math.max(0, Math.min(base + offset, _length));
			return _position;
		}

		@Override
		public InputStream toInputStream() {
			return new InputStream() {
				@Override
				public int read() {
					byte[] one = new byte[1];
					return MemoryStream.this.read(one, 1) == 1 ? one[0] & 0xff : -1;
				}

				@Override
				public int read(byte[] b, int off, int len) {
					if (len == 0)
						return 0;
					byte[] part = new byte[len];
					int n = MemoryStream.this.read(part, len);
					System.arraycopy(part, 0, b, off, n);
					return n == 0 ? -1 : n;
				}
			};
		}

		@Override
		public OutputStream toOutputStream() {
			return new OutputStream() {
				@Override
				public void write(int b) {
					MemoryStream.this.write(new byte[] { (byte) b }, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					MemoryStream.this.write(Arrays.copyOfRange(b, off, off + len), len);
				}
			};
		}
	}
}
