/*
 * Tests the serial scale drivers, with a temporary file standing in as the port. Bytes are
 * appended to the file, and the drivers' read threads pass each parsed reading to a listener that
 * adds it to got. awaitReadings waits for a number of readings without failing; the final
 * assertEquals checks their values. WeightUtil7 and WeightUtilQh are opened on a file and then
 * given replacement streams, to model a slow scale and reads that deliver one piece at a time.
 */
package com.LanlaVia.LS.util.WeightScale;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The serial scales, fed through the serial stand-in: a plain file is the port.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialScalesTest {
    /**
     * Synchronized because the listeners add to it from read threads while the test thread reads
     * it.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());

    private static File port() throws IOException {
        // A new file for each driver, so one driver never reads bytes meant for another.
        File port = File.createTempFile("tty", null);
        port.deleteOnExit();
        return port;
    }

    private static void send(File port, String data) throws IOException {
        // Append mode adds to whatever the driver has not read yet. ISO-8859-1 turns each
        // character into exactly one byte.
        try (FileOutputStream out = new FileOutputStream(port, true)) {
            out.write(data.getBytes("ISO-8859-1"));
        }
    }

    private void awaitReadings(int n) throws InterruptedException {
        // At most 100 waits of 50 ms, about 5 seconds. It returns quietly either way.
        for (int i = 0; i < 100 && got.size() < n; i++) Thread.sleep(50);
    }

    @Test
    public void frameAtTheStartOfTheBufferIsRead() throws Exception {
        File port = port();
        com.leon.androidserialportassistant.WeightUtil.getInstance().setListener(got::add);
        com.leon.androidserialportassistant.WeightUtil.getInstance().open(port.getPath());
        // The frame comes first in the buffer, wrapped in line breaks. The expected reading 1234
        // is 12.34 with the point removed.
        send(port, "\n\r12.34\n\r");
        awaitReadings(1);
        com.leon.androidserialportassistant.WeightUtil.getInstance().close();

        port = port();
        com.leon.androidserialportassistant.WeightUtil2.getInstance().setListener(got::add);
        com.leon.androidserialportassistant.WeightUtil2.getInstance().open(port.getPath());
        // The reading keeps the space after the S but drops the S, the point and the unit.
        send(port, "S 000000.484kg");
        awaitReadings(2);
        com.leon.androidserialportassistant.WeightUtil2.getInstance().close();

        port = port();
        WeightUtil2.getInstance().setListener(got::add);
        WeightUtil2.getInstance().open(port.getPath());
        // Parsed by this package's own WeightUtil2, which drops the leading U, the point and the
        // unit.
        send(port, "U000000.250kg");
        awaitReadings(3);
        WeightUtil2.getInstance().close();

        assertEquals(Arrays.asList("1234", " 000000484", "000000250"), got);
    }

    @Test
    public void weightUtil7KeepsReadingAfterTare() throws Exception {
        File port = port();
        // Each reading is serialised with Gson so that all its fields can be compared as one
        // string.
        WeightUtil7.Instance.setListener(v -> got.add(new Gson().toJson(v)));
        WeightUtil7.Instance.open(port.getPath());
        // a scale that takes a while to take the command, so the read thread sees it waiting
        WeightUtil7.Instance.outputStream = new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        };
        // The tare command spends 300 ms in the slow stream while the frame below arrives. One
        // reading must still come through.
        WeightUtil7.Instance.setScaleTare();
        send(port, "WGT:31.250P0.100\r\n");
        awaitReadings(1);
        WeightUtil7.Instance.close();
        assertEquals(Collections.singletonList("{\"weight\":\"1250.0\",\"tare\":\"100.0\",\"stable\":\"1\",\"tareStatus\":\"0\"}"), got);
    }

    // '=', tare, weight, tare flag at 23 and stable flag at 25: 32 bytes
    private static byte[] qh(String weight, char stable) {
        // The eight-character weight starts at byte 10. A stable character of S gives stable 1 in
        // the reading, and U gives 0.
        return ("=0000.000 " + weight + "   G T " + stable + "    \r\n").getBytes();
    }

    @Test
    public void weightUtilQhReadsWholeFramesOnly() throws Exception {
        // Four reads: a whole unstable frame, the first 20 bytes of a frame, a frame with a
        // non-digit weight, and a whole stable frame. Only the first and last may produce
        // readings.
        ArrayDeque<byte[]> reads = new ArrayDeque<>(Arrays.asList(
                qh("0001.250", 'U'),
                Arrays.copyOf(qh("0002.000", 'U'), 20), // the rest of this frame comes late
                qh("00x1.250", 'U'),
                qh("0001.250", 'S')));
        // Released when the reads run out, so the test waits for the read thread to get there
        // instead of sleeping for a fixed time. The wait is capped at 5 seconds.
        CountDownLatch done = new CountDownLatch(1);
        WeightUtilQh.INSTANCE.setListener(v -> got.add(new Gson().toJson(v)));
        WeightUtilQh.INSTANCE.open(port().getPath());
        // one read per frame or piece; after the last the port fails and the read thread ends
        WeightUtilQh.INSTANCE.inputStream = new InputStream() {
            @Override
            public int read() {
                return -1;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                byte[] next = reads.poll();
                if (next == null) {
                    done.countDown();
                    // The failing read is what ends the driver's read thread.
                    throw new IOException("port closed");
                }
                System.arraycopy(next, 0, b, off, next.length);
                return next.length;
            }
        };
        done.await(5, TimeUnit.SECONDS);
        WeightUtilQh.INSTANCE.close();
        assertEquals(Arrays.asList(
                "{\"weight\":\"1250.0\",\"tare\":\"0.0\",\"stable\":\"0\",\"tareStatus\":\"0\"}",
                "{\"weight\":\"1250.0\",\"tare\":\"0.0\",\"stable\":\"1\",\"tareStatus\":\"0\"}"), got);
    }
}
