package com.pelvedex.globilab.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvedex.globilab.GlobiLab;
import com.pelvedex.globilab.device.GlobiDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * The link to the logger: an RFCOMM socket to a classic Bluetooth logger, or BLE through
 * BleHandler. Everything heard from the link reaches the handler as GlobiLab.MESSAGE_* messages;
 * frames are checked and commands encoded by myMessageParser. A classic link is read on its own
 * thread, and replies are awaited on the main looper.
 */
public class myBluetooth {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final Handler handler;
    private final BluetoothAdapter adapter;
    private final BleHandler bleHandler;
    private final Handler timer = new Handler(Looper.getMainLooper());
    /**
     * Loggers found by the wizard's discovery, by name, until they are paired.
     */
    private final HashMap<String, BluetoothDevice> discovered = new HashMap<>();

    private volatile BluetoothSocket socket = null;
    private volatile OutputStream out = null;
    private Thread reader = null;
    private String connectedName = null;
    private Runnable timeout = null;
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String name = device.getName();
            // Only loggers that are not paired yet are offered, each once.
            if (name != null && GlobiDevice.isValidDeviceName(name) && !discovered.containsKey(name)
                    && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                discovered.put(name, device);
                handler.obtainMessage(GlobiLab.MESSAGE_BTWIZ_NEWDEVICE, -1, -1, name).sendToTarget();
            }
        }
    };

    public myBluetooth(Context ctx, Handler h) {
        context = ctx;
        handler = h;
        adapter = ((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        bleHandler = new BleHandler(ctx.getApplicationContext(), adapter, h);
    }

    public boolean isConnected() {
        return socket != null || bleHandler.isBleConnected();
    }

    /**
     * Names of the paired loggers, then of the BLE loggers found by the last scan.
     */
    public ArrayList<String> getAllDevices() {
        ArrayList<String> names = new ArrayList<>();
        for (BluetoothDevice d : adapter.getBondedDevices()) {
            String name = d.getName();
            if (name != null && GlobiDevice.isValidDeviceName(name)) names.add(name);
        }
        for (BluetoothDevice d : bleHandler.getScannedDevices().values()) {
            if (!names.contains(d.getName())) names.add(d.getName());
        }
        return names;
    }

    /**
     * Connects to a paired logger by name, or pairs a logger the wizard found (isPaired false) and
     * connects to it. An open link is closed first. A BLE logger is remembered by its address, so
     * an address connects over BLE.
     */
    public void connectDeviceSafe(String device, boolean isPaired) {
        if (BluetoothAdapter.checkBluetoothAddress(device)) {
            connectToBleDeviceViaAddress(device);
            return;
        }
        BluetoothDevice target = isPaired ? bondedDevice(device) : discovered.get(device);
        if (target == null) return;
        disconnect();
        adapter.cancelDiscovery();
        if (!isPaired) target.createBond();
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                link(target);
            }
        });
        reader.start();
    }

    private BluetoothDevice bondedDevice(String name) {
        for (BluetoothDevice d : adapter.getBondedDevices()) {
            if (name.equals(d.getName())) return d;
        }
        return null;
    }

    // Runs on the reader thread: connects, then reads until the link ends.
    private void link(BluetoothDevice device) {
        String name = device.getName();
        handler.obtainMessage(GlobiLab.MESSAGE_CONNECTING).sendToTarget();
        BluetoothSocket s;
        InputStream in;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            in = s.getInputStream();
            out = s.getOutputStream();
        } catch (IOException e) {
            // The toast also restores the plain title.
            handler.obtainMessage(GlobiLab.MESSAGE_TOAST, GlobiLab.MESSAGE_DISCONNECTED, -1,
                    "Unable to connect to " + name).sendToTarget();
            return;
        }
        connectedName = name;
        socket = s;
        handler.obtainMessage(GlobiLab.MESSAGE_CONNECTED, -1, -1, name).sendToTarget();

        // Frames the incoming bytes as BleHandler does.
        byte[] chunk = new byte[1024];
        byte[] bigBuffer = new byte[10000];
        int pos = 0;
        try {
            int len;
            while ((len = in.read(chunk)) >= 0) {
                if (len > bigBuffer.length - pos) pos = 0;
                System.arraycopy(chunk, 0, bigBuffer, pos, len);
                pos += len;
                while (pos > 0) {
                    int remove = myMessageParser.checkIfMessageReady(bigBuffer, pos);
                    if (remove > pos || remove < -pos) remove = -pos;
                    if (remove == 0) break;
                    if (remove > 0) {
                        // As from BleHandler, the array holds at least 1024 bytes and arg1 is the
                        // frame's length.
                        byte[] msg = new byte[Math.max(1024, remove)];
                        System.arraycopy(bigBuffer, 0, msg, 0, remove);
                        handler.obtainMessage(GlobiLab.MESSAGE_GOT_LOGGER_MSG, remove, -1, msg).sendToTarget();
                    } else {
                        remove = -remove;
                        handler.obtainMessage(GlobiLab.MESSAGE_GOT_JUNK_BYTES, remove, -1).sendToTarget();
                    }
                    System.arraycopy(bigBuffer, remove, bigBuffer, 0, pos - remove);
                    pos -= remove;
                }
            }
        } catch (IOException e) {
            // After disconnect() the socket is already gone and the read was only interrupted.
            if (socket == s) handler.obtainMessage(GlobiLab.MESSAGE_GOT_CATCH_BEFORE_CRASH).sendToTarget();
        }
        if (socket == s) closeLink();
    }

    private synchronized void closeLink() {
        BluetoothSocket s = socket;
        if (s == null) return;
        socket = null;
        out = null;
        try {
            s.getInputStream().close();
            s.getOutputStream().close();
            s.close();
        } catch (IOException e) {
            GlobiLab.catchReport(e);
        }
        reader.interrupt();
        handler.obtainMessage(GlobiLab.MESSAGE_DISCONNECTED, -1, -1, connectedName).sendToTarget();
    }

    public void disconnect() {
        closeLink();
        if (bleHandler.isBleConnected()) bleHandler.close();
    }

    /**
     * Starts the wizard and a classic discovery; found loggers reach it one by one.
     */
    public void startScanning() {
        discovered.clear();
        handler.obtainMessage(GlobiLab.MESSAGE_BTWIZ_STARTED).sendToTarget();
        adapter.startDiscovery();
    }

    public boolean isScanning() {
        return adapter.isDiscovering();
    }

    public void unpairAllDevices() {
        for (BluetoothDevice d : adapter.getBondedDevices()) {
            String name = d.getName();
            if (name == null || !GlobiDevice.isValidDeviceName(name)) continue;
            try {
                // removeBond is not in the public SDK.
                BluetoothDevice.class.getMethod("removeBond").invoke(d);
            } catch (Exception e) {
                GlobiLab.catchReport(e);
            }
        }
    }

    public void register() {
        if (registered) return;
        context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        registered = true;
    }

    /**
     * Leaving the foreground also drops the link; GlobiLab reconnects on resume.
     */
    public void unregister() {
        if (registered) context.unregisterReceiver(receiver);
        registered = false;
        disconnect();
    }

    public void stop() {
        adapter.cancelDiscovery();
        // BleHandler stops a running scan when asked to scan again.
        if (bleHandler.getScanning()) bleHandler.startScanning();
    }

    /**
     * Cancels the pending reply timeout or retry; a delayed command still goes out.
     */
    public void cancelTimeout() {
        if (timeout != null) timer.removeCallbacks(timeout);
        timeout = null;
    }

    private void startTimeout(Runnable r, int ms) {
        cancelTimeout();
        timeout = r;
        timer.postDelayed(r, ms);
    }

    private final Runnable timeoutMessage = new Runnable() {
        @Override
        public void run() {
            handler.obtainMessage(GlobiLab.MESSAGE_GOT_TIMEOUT_WAITING_TO_LOGGER).sendToTarget();
        }
    };

    public void sendCommand(int type, byte cmd) {
        sendCommand(type, cmd, null);
    }

    public void sendCommand(int type, byte cmd, Bundle b) {
        byte[] frame = myMessageParser.encodeCommand(cmd, b);
        if (bleHandler.isBleConnected()) {
            bleHandler.writeCommand(frame);
            return;
        }
        OutputStream o = out;
        if (o == null) return;
        try {
            o.write(frame);
        } catch (IOException e) {
            closeLink();
        }
    }

    /**
     * Sends, then posts a timeout unless a reply cancels it within timeoutMs.
     */
    public void sendCommand(int type, byte cmd, int timeoutMs) {
        sendCommand(type, cmd);
        startTimeout(timeoutMessage, timeoutMs);
    }

    /**
     * Sends up to tries times, intervalMs apart, until a reply cancels it; then a timeout.
     */
    public void sendCommand(final int type, final byte cmd, final int intervalMs, final int tries) {
        sendCommand(type, cmd);
        if (tries <= 1) {
            startTimeout(timeoutMessage, intervalMs);
            return;
        }
        startTimeout(new Runnable() {
            @Override
            public void run() {
                sendCommand(type, cmd, intervalMs, tries - 1);
            }
        }, intervalMs);
    }

    public void sendCommandDelayed(final int type, final byte cmd, int delayMs, final int timeoutMs) {
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCommand(type, cmd, timeoutMs);
            }
        }, delayMs);
    }

    /**
     * Scans only when no scan runs, since BleHandler stops a running scan when asked again.
     */
    public void startScanningBle() {
        if (!bleHandler.getScanning()) bleHandler.startScanning();
    }

    public void clearBleScannedDevicesList() {
        bleHandler.clearScannedDevices();
    }

    /**
     * True for a BLE logger of the last scan, by name or address.
     */
    public boolean isDeviceBle(String device) {
        for (BluetoothDevice d : bleHandler.getScannedDevices().values()) {
            if (device.equals(d.getName()) || device.equals(d.getAddress())) return true;
        }
        return false;
    }

    public String getBleDeviceAddress(String name) {
        return bleHandler.getBleDeviceAddressFromDeviceName(name);
    }

    public void connectToBleDevice(String name) {
        bleHandler.connectToBleDevice(name);
    }

    public void connectToBleDeviceViaAddress(String address) {
        bleHandler.connectToBleDeviceViaAddress(address);
    }
}
