package org.galnonix.wicallapp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The far device in tests, on its own address: it speaks the SIP stand-in's wire format on
 * port 5060 (answering registrations while it is reachable) and announces itself on port 6090.
 */
final class FarDevice implements AutoCloseable {
    final String address;
    final DatagramSocket sip;
    volatile boolean answersRegistrations = true;
    private final BlockingQueue<DatagramPacket> received = new LinkedBlockingQueue<DatagramPacket>();
    private SocketAddress app;

    FarDevice(String address, int port) throws IOException {
        this.address = address;
        sip = new DatagramSocket(new InetSocketAddress(address, port));
        Thread t = new Thread(() -> {
            while (!sip.isClosed()) {
                DatagramPacket p = new DatagramPacket(new byte[65000], 65000);
                try {
                    sip.receive(p);
                } catch (IOException e) {
                    return;
                }
                app = p.getSocketAddress();
                String text = text(p);
                if (text.startsWith("REGISTER ")) {
                    if (answersRegistrations)
                        send("200 " + text.split(" ")[1] + " OK", app);
                } else {
                    received.add(p);
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Announces a device name to the app's discovery port, as a running copy does. */
    void announce(String name) throws IOException {
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(address, 0))) {
            byte[] b = name.getBytes(StandardCharsets.UTF_8);
            s.send(new DatagramPacket(b, b.length, InetAddress.getByName(Device.SELF), 6090));
        }
    }

    /** The next datagram the app sent here (not a registration), running the main looper meanwhile. */
    String take() throws InterruptedException {
        DatagramPacket[] p = new DatagramPacket[1];
        Device.waitFor("a datagram at " + address, () -> (p[0] = poll(20)) != null);
        return text(p[0]);
    }

    private DatagramPacket poll(long ms) {
        try {
            return received.poll(ms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    void send(String text) {
        send(text, app != null ? app : new InetSocketAddress(Device.SELF, 5060));
    }

    void send(String text, SocketAddress to) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        try {
            sip.send(new DatagramPacket(b, b.length, to));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The id field of a request line. */
    static String id(String request) {
        return request.split("[ \n]")[1];
    }

    /** Waits for a datagram on a discovery socket: the name a device announces. */
    static String announcement(DatagramSocket s) throws IOException {
        s.setSoTimeout(10000);
        DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
        try {
            s.receive(p);
        } catch (SocketTimeoutException e) {
            throw new AssertionError("no announcement");
        }
        return text(p);
    }

    private static String text(DatagramPacket p) {
        return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
    }

    public void close() {
        sip.close();
    }
}
