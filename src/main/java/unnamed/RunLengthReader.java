/*
 * Reads a run-length coded resource. open skips a fixed header, reads the total line length, frame
 * count and format as little-endian values, and can load up to bufferSize bytes into memory so
 * that rewind can restart. readNext yields one run per call into a Bounds, splitting any run that
 * crosses totalLength, and findValue scans forward to the run covering a column. open must come
 * before readNext; close drops the stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RunLengthReader {
	public DataInputStream input;
	public Run pendingRun;
	public Run repeatRun;
	public String path;
	public short format;
	public short frameCount;
	public short totalLength;
	public short frameIndex;
	public short position;
	/**
	 * 0 before any read, 1 while records are being read, 2 once a record's second length was zero
	 * so the pending run is the last, 3 when finished.
	 */
	public short state;
	private int bufferSize;

	public RunLengthReader(String path, int bufferSize) {
		pendingRun = new Run();
		repeatRun = new Run();
		this.path = path;
		state = 0;
		this.bufferSize = bufferSize;
	}

	public void open() throws IOException {
		InputStream is = getClass().getResourceAsStream(path);
		if (is == null)
			throw new IOException(path);
		input = new DataInputStream(is);
		input.skipBytes(14);
		input.skipBytes(4);
		// The header fields are stored little-endian, hence the swaps after each big-endian read.
		totalLength = (short) GolfUtils.swapIntBytes(input.readInt());
		frameCount = (short) GolfUtils.swapIntBytes(input.readInt());
		input.skipBytes(2);
		format = GolfUtils.swapShortBytes(input.readShort());
		input.skipBytes(24);
		// Lines are produced from the last frame index downward.
		frameIndex = (short) (frameCount - 1);
		// With a buffer, the first bufferSize bytes after the header are copied into memory and
		// the resource stream is closed; the mark lets rewind restart here. Data beyond bufferSize
		// is not read.
		if (bufferSize > 0) {
			byte[] buffer = new byte[bufferSize];
			int bytesRead = 0;
			int n;
			// A stream may hand over less than it holds in one read, so reading goes on until the
			// buffer is full or the data ends.
			while ((bytesRead < bufferSize) && ((n = input.read(buffer, bytesRead, bufferSize - bytesRead)) > 0))
				bytesRead += n;
			close();
			input = new DataInputStream(new ByteArrayInputStream(buffer, 0, bytesRead));
			input.mark(bytesRead);
		}
	}

	/**
	 * Fills b with the next run: left is its start position, top the frameIndex, right its length
	 * and bottom its code. Returns false once the data ends.
	 */
	public boolean readNext(Bounds b) throws IOException {
		if (state == 3)
			return false;
		b.left = position;
		b.top = frameIndex;
		Run current = new Run();
		// A remainder left by a split run is served first, then the second run of the last record,
		// and only then is a new three-byte record read: first length, packed codes, second
		// length.
		if (repeatRun.length > 0) {
			current.copyFrom(repeatRun);
			repeatRun.code = repeatRun.length = 0;
		} else if (pendingRun.length > 0) {
			current.copyFrom(pendingRun);
			pendingRun.code = pendingRun.length = 0;
		} else {
			if (state == 2) {
				state = 3;
				return false;
			}
			state = 1;
			current.length = (short) input.readUnsignedByte();
			// A zero first length ends the data.
			if (current.length == 0) {
				state = 3;
				return false;
			}
			// low nibble codes this run, high nibble the following one
			byte rawCode = input.readByte();
			pendingRun.length = (short) input.readUnsignedByte();
			if (pendingRun.length == 0) {
				state = 2;
			}
			current.code = (short) (rawCode & 0xF);
			pendingRun.code = (short) ((rawCode & 0xF0) >> 4);
		}
		b.bottom = current.code;
		// A run reaching totalLength is cut at the line end. With totalLength 100, position 90 and
		// length 25, this call gives 10, and the next call gives the other 15 at position 0 on the
		// next lower frameIndex.
		if (position + current.length >= totalLength) {
			b.right = (short) (totalLength - position);
			repeatRun.length = (short) (current.length - b.right);
			repeatRun.code = b.bottom;
			position = 0;
			frameIndex--;
		} else {
			b.right = current.length;
			position += current.length;
		}
		return true;
	}

	/**
	 * Reads on from the current point, not from the start, and returns the code of the first run
	 * on line t whose end passes column l, or 0 if the data ends first.
	 */
	public short findValue(short l, short t) throws IOException {
		Bounds b = new Bounds();
		while (readNext(b)) {
			if ((t == b.top) && (b.left + b.right > l))
				return b.bottom;
		}
		return 0;
	}

	public void close() {
		if (input != null) {
			try {
				input.close();
			} catch (IOException ex) {
			}
			input = null;
		}
	}

	/**
	 * Works only on a buffered reader: it resets to the mark set in open and clears the counters
	 * and leftover runs, so reading starts over from the first frame. Returns false otherwise.
	 */
	public boolean rewind() {
		boolean result = false;
		if ((input != null) && (bufferSize > 0)) {
			try {
				input.reset();
				frameIndex = (short) (frameCount - 1);
				position = 0;
				repeatRun.length = pendingRun.length = 0;
				state = 0;
				result = true;
			} catch (IOException ex) {
			}
		}
		return result;
	}
}
