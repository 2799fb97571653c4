package app.util;

import androidx.annotation.RecentlyNonNull;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IoUtils contains some I/O utility methods.
 */
@Deprecated
public final class IoUtils {

    /**
     * Copies all of the bytes from input to output. Does not close or flush
     * either stream.
     *
     * @param input the stream to read from
     * @param output the stream to write to
     * @return the number of bytes copied
     * @throws IOException
     */
    @Deprecated
    public static long copy(@RecentlyNonNull InputStream input, @RecentlyNonNull OutputStream output)
            throws IOException {
        // Uses a 1024-byte buffer and leaves both streams open.
        return copyStream(input, output, false, 1024);
    }

    /**
     * Copies all of the bytes from input to output.
     *
     * @param input the stream to read from
     * @param output the stream to write to
     * @param closeStreams {@code true} to close the streams after copying, {@code false} otherwise.
     * @return the number of bytes copied
     */
    @Deprecated
    public static long copyStream(@RecentlyNonNull InputStream input, @RecentlyNonNull OutputStream output,
            boolean closeStreams, int bufferSize) throws IOException {
        long total = 0;
        // bufferSize must be at least 1. A negative size throws NegativeArraySizeException. With
        // zero, every read returns 0 and never -1, so the loop never ends.
        byte[] buf = new byte[bufferSize];
        try {
            // Only -1 ends the copy. A read that returns 0 bytes just continues.
            for (int n = input.read(buf, 0, bufferSize); n != -1; n = input.read(buf, 0, bufferSize)) {
                total += n;
                output.write(buf, 0, n);
            }
        } finally {
            if (closeStreams) {
                closeQuietly(input);
                closeQuietly(output);
            }
        }
        // The total is a long, so copies larger than Integer.MAX_VALUE bytes are counted
        // correctly.
        return total;
    }

    /**
     * A null argument is ignored, and any IOException from close is discarded.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // There is nothing to do.
        }
    }

    /**
     * Returns a byte[] containing the remainder of 'in', closing the streams
     * when done if {@code closeStreams} is set.
     */
    @Deprecated
    @RecentlyNonNull
    public static byte[] toByteArray(@RecentlyNonNull InputStream in, boolean closeStreams) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after
        // copyStream closes it.
        copyStream(in, bytes, closeStreams, 1024);
        return bytes.toByteArray();
    }
}
