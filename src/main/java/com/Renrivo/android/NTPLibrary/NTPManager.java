package com.Renrivo.android.NTPLibrary;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks an NTP server for the time (SNTP over UDP) and keeps the difference to the local clock.
 */
public class NTPManager {

    public enum NTPSTATE {
        SERVER, LOCAL
    }

    public static class NTPModel {
        private long diff;

        /** server time minus local time, in seconds */
        public long getDiff() {
            return diff;
        }
    }

    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private static NTPManager INSTANCE;

    private String host;
    private int port = 123;
    private final NTPModel model = new NTPModel();

    public static NTPManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NTPManager();
        }
        return INSTANCE;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public NTPModel getModel() {
        return model;
    }

    /**
     * Returns SERVER when the server answered (the model then holds the new difference), LOCAL
     * when the local clock has to do.
     */
    public synchronized NTPSTATE getTime() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(5000);
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // version 3, client mode
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), port));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long seconds = 0;
            for (int i = 40; i < 44; i++) { // transmit timestamp, whole seconds since 1900
                seconds = (seconds << 8) | (buffer[i] & 0xFF);
            }
            model.diff = seconds - SECONDS_1900_TO_1970 - System.currentTimeMillis() / 1000;
            return NTPSTATE.SERVER;
        } catch (Exception e) {
            return NTPSTATE.LOCAL;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
