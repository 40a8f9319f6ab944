/*
 * Stand-in for the vendor's serial-port library and the card reader's tty, which can't be had
 * here. A port is a pair of in-memory pipes; their far ends, reached through opened(path), play
 * the device. A path opened again gets the same pipes, as the same device file would.
 */
package android_serialport_api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerialPort {
    private static final Map<String, SerialPort> OPENED = new ConcurrentHashMap<>();

    private final Pipe toApp;
    private final Pipe fromApp;

    public SerialPort(File device, int baudrate, int flags) {
        SerialPort same = OPENED.get(device.getPath());
        toApp = same != null ? same.toApp : new Pipe();
        fromApp = same != null ? same.fromApp : new Pipe();
        OPENED.put(device.getPath(), this);
    }

    /** The port last opened for path, or null. */
    public static SerialPort opened(String path) {
        return OPENED.get(path);
    }

    public InputStream getFis() {
        return toApp.in;
    }

    public OutputStream getFos() {
        return fromApp.out;
    }

    /** The device's side: what the app wrote to the port. */
    public InputStream deviceIn() {
        return fromApp.in;
    }

    /** The device's side: what is written here, the app reads. */
    public OutputStream deviceOut() {
        return toApp.out;
    }

    private static class Pipe {
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (Pipe.this) {
                    while (pending.size() == 0) {
                        try {
                            Pipe.this.wait();
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException("port read interrupted");
                        }
                    }
                    byte[] all = pending.toByteArray();
                    int n = Math.min(len, all.length);
                    System.arraycopy(all, 0, b, off, n);
                    pending.reset();
                    pending.write(all, n, all.length - n);
                    return n;
                }
            }

            @Override
            public int available() {
                synchronized (Pipe.this) {
                    return pending.size();
                }
            }
        };

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (Pipe.this) {
                    pending.write(b, off, len);
                    Pipe.this.notifyAll();
                }
            }
        };
    }
}
