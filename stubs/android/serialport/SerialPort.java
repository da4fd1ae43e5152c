// Stand-in for the serial-port library class android.serialport.SerialPort (JNI, not available
// here): it opens the device file it is given for reading and writing; the baud rate and flags
// are not applied. As on a serial port, a read waits until data comes or the port is closed.
package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public class SerialPort {

    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    // At the end of the file the read waits and tries again. A read and a close take turns, so a
    // read never reaches a descriptor number that the close has just given back.
    private final InputStream mInputStream = new InputStream() {
        private boolean closed;

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            while (true) {
                synchronized (this) {
                    if (closed) {
                        throw new IOException("port closed");
                    }
                    int n = mFileInputStream.read(b, off, len);
                    if (n != -1) {
                        return n;
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
        }

        @Override
        public synchronized void close() throws IOException {
            closed = true;
            mFileInputStream.close();
        }
    };

    public SerialPort(File device, int baudrate) throws IOException {
        this(device, baudrate, 0);
    }

    public SerialPort(File device, int baudrate, int flags) throws IOException {
        // 打不开设备文件时抛 IOException（FileNotFoundException）
        mFileInputStream = new FileInputStream(device);
        mFileOutputStream = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
