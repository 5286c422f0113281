/*
 * Opens an insecure RFCOMM connection to one Bluetooth device on its own thread, then reads from
 * it until the stream fails or ends. run() connects, reports the outcome through the PairCallback,
 * and then blocks in the read loop. Each chunk read is posted on the EventBus as a trimmed UTF-8
 * string and, when a heartbeat string was given, answered by writing it back. Every failure posts
 * an OnBluetoothErrorEvent and calls cancel(), which closes the socket and interrupts the thread.
 */
package com.Renrivo.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceReadDataEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.events.PairCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class BluetoothConnectThread extends Thread {
    private final BluetoothSocket mmSocket;
    private final BluetoothDevice mmDevice;
    private InputStream m_inputStream;
    private OutputStream m_outputStream;
    private String m_heartbeat;
    private PairCallback<Boolean> iConnectDevice;

    public BluetoothConnectThread(BluetoothDevice device, UUID deviceUUID, String heartbeat, PairCallback<Boolean> connect) {
        BluetoothSocket tmp = null;
        mmDevice = device;
        m_heartbeat = heartbeat;
        iConnectDevice = connect;

        try {

            tmp = device.createInsecureRfcommSocketToServiceRecord(deviceUUID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If socket creation failed this is null, and connect() in run() then throws an exception
        // that is reported as CONNECT_ERROR.
        mmSocket = tmp;
    }

    public void run() {

        try {
            mmSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECT_ERROR));
            cancel();
            // The callback gets false only after the socket has been closed.
            if (iConnectDevice != null)
                iConnectDevice.callback(false);
            return;
        }

        if (iConnectDevice != null)
            iConnectDevice.callback(true);
        manageConnectedSocket(mmSocket);
    }

    public void cancel() {
        if (mmSocket != null) {
            try {
                mmSocket.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        this.interrupt();
    }

    private void manageConnectedSocket(BluetoothSocket socket) {
        try {
            m_inputStream = socket.getInputStream();
            m_outputStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECT_ERROR));
            cancel();
            return;
        }

        // Blocks this thread until the connection ends. The callback above has already fired, so
        // callers learn of success before any data arrives.
        read();
    }

    private void read() {
        byte[] buffer = new byte[1024];
        int bytes;

        while (true) {
            try {
                bytes = m_inputStream.read(buffer);

            } catch (IOException e) {
                e.printStackTrace();
                EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.READ_ERROR));
                cancel();
                break;
            }

            if (bytes != -1) {
                // Decodes the whole buffer rather than just the bytes read. trim() strips the
                // trailing zero characters of the unused tail.
                String line = new String(buffer, Charset.forName("UTF-8"));
                line = line.trim();
                EventBus.getInstance().post(new OnBluetoothDeviceReadDataEvent(line));
                // A fresh zeroed buffer keeps a shorter next read from carrying leftover bytes of
                // this one.
                buffer = new byte[1024];
                if (m_heartbeat != null) {
                    write(m_heartbeat);
                }

            } else {
                // -1 means the remote side closed the stream.
                EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.READ_ERROR));
                cancel();
                break;
            }
        }
    }

    /**
     * Posts WRITE_ERROR without closing anything if called before the connection has produced its
     * streams.
     */
    public void write(String input) {
        try {
            OutputStream out = m_outputStream;
            if (out == null) {
                EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.WRITE_ERROR));
                return;
            }
            // Encodes with the platform default charset, while reads decode as UTF-8.
            byte[] bytes = input.getBytes(); //converts entered String into bytes
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.WRITE_ERROR));
            // Closing the socket here also ends the read loop, whose next read fails.
            cancel();
        }
    }
}
