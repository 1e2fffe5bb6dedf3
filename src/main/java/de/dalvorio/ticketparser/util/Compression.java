package de.dalvorio.ticketparser.util;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Dekomprimiert ein byte-Array in ein anderes byte-Array
 */
public class Compression {

	public static byte[] decompress(byte[] data, int length, boolean noWrap) throws DataFormatException {

		// noWrap true expects raw deflate data without zlib header and checksum.
		Inflater inflater = new Inflater(noWrap);
		inflater.setInput(data, 0, length);

		List<Byte> bytes = new ArrayList<Byte>();

		while (!inflater.finished()) {
			// Output arrives in chunks of up to length bytes until the stream ends; bytes after it are
			// ignored, and input cut short ends the output where it stops.
			byte[] readBytes = new byte[length];
			int read = inflater.inflate(readBytes);
			if (read == 0 && inflater.needsInput()) {
				break;
			}

			for (int i = 0; i < read; i++) {
				bytes.add(readBytes[i]);
			}
		}

		byte[] result = new byte[bytes.size()];

		for (int i = 0; i < result.length; i++) {
			result[i] = bytes.get(i);
		}

		inflater.end();

		return result;

	}

}
