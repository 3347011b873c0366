/*
 * Stands in for the NTP servers of pool.ntp.org (reached through the hosts file): a UDP server on
 * port 123 that answers each client packet as a stratum 1 server whose clock is this machine's
 * plus a skew in milliseconds.
 */
package stubs.ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class NtpServer {

    /** Seconds from the NTP era (1900) to the Unix epoch (1970). */
    private static final long EPOCH_OFFSET = 2_208_988_800L;

    private static volatile long skewMillis;
    private static Thread thread;

    /** Starts the server on a daemon thread unless it runs already, and sets the skew. */
    public static synchronized void ensureStarted(long skewMillis) {
        setSkew(skewMillis);
        if (thread == null) {
            try {
                final DatagramSocket socket = new DatagramSocket(123, InetAddress.getLoopbackAddress());
                thread = new Thread(() -> serve(socket), "ntp-stub");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void setSkew(long skewMillis) {
        NtpServer.skewMillis = skewMillis;
    }

    /** Runs in the foreground; the first argument is the skew in milliseconds (default 0). */
    public static void main(String[] args) throws IOException {
        setSkew(args.length > 0 ? Long.parseLong(args[0]) : 0);
        System.out.println("NTP stand-in on UDP 123, skew " + skewMillis + " ms");
        serve(new DatagramSocket(123, InetAddress.getLoopbackAddress()));
    }

    private static void serve(DatagramSocket socket) {
        byte[] buffer = new byte[512];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis() + skewMillis;
                if (request.getLength() < 48) {
                    continue;
                }
                ByteBuffer in = ByteBuffer.wrap(buffer, 0, 48);
                int version = (buffer[0] >> 3) & 7;
                ByteBuffer out = ByteBuffer.allocate(48);
                // Leap indicator 0, the client's version, mode 4 (server); stratum 1, the
                // client's poll, precision 2^-20; root delay and dispersion 0; reference "LOCL".
                out.put((byte) ((version << 3) | 4)).put((byte) 1).put(buffer[2]).put((byte) -20);
                out.putInt(0).putInt(0).put("LOCL".getBytes());
                out.putLong(toNtp(received));
                // The originate time is the client's transmit time, as the client checks.
                out.putLong(in.getLong(40));
                out.putLong(toNtp(received));
                out.putLong(toNtp(System.currentTimeMillis() + skewMillis));
                socket.send(new DatagramPacket(out.array(), 48, request.getSocketAddress()));
            } catch (IOException e) {
                System.err.println("NTP stand-in: " + e);
            }
        }
    }

    /** 32 bits of seconds since 1900 and 32 bits of fraction. */
    private static long toNtp(long millis) {
        long seconds = Math.floorDiv(millis, 1000) + EPOCH_OFFSET;
        long fraction = (Math.floorMod(millis, 1000L) << 32) / 1000;
        return (seconds << 32) | fraction;
    }
}
