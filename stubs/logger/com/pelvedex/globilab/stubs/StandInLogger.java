/*
 * Stand-in for the GlobiLab logger device: a data logger with eight sensors, a setup (rate, samples,
 * active sensors), a run that records samples as time passes and streams them online, and a memory
 * of recorded experiments that it lists, sends and deletes. It speaks the frame and the commands
 * written down in myMessageParser's class comment, computing every reply from its own state.
 *
 * The tablet reaches it through Robolectric's Bluetooth shadows. A classic logger serves the RFCOMM
 * socket that ShadowBluetoothDevice hands out (its input stream feeder and output stream sink); the
 * shadows keep one such socket for all devices, so one classic stand-in at a time. A BLE logger
 * advertises as a ScanResult of ShadowBluetoothLeScanner and answers as a GATT peer with the UART
 * service BleHandler uses (ShadowBluetoothGatt). Everything it does runs on its own thread.
 *
 * Use: new StandInLogger("GlobiLab_0001", "00:11:22:33:44:55", false), pair() if the tablet paired
 * it before, powerOn(); holdPairingKey() makes it discoverable for the tablet's wizard, pressKey()
 * takes a sample at manual rate, dropLink() ends the link from its side, switchOff() at the end.
 * Until powerOn() and after switchOff() a classic logger refuses the tablet's connection.
 * Bluetooth must be on and BLUETOOTH_CONNECT granted before it is made.
 */
package com.pelvedex.globilab.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInLogger {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final UUID UART_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID UART_WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID UART_READ = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID NOTIFY_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte START = (byte) 0xa5;
    private static final int BLE_CHUNK = 20;
    private static final int PACKET_BYTES = 240;
    private static final int MEMORY_BYTES = 256 * 1024;

    /**
     * Temperature, humidity, pH, air pressure, voltage, GPS and the two external inputs.
     */
    private static final byte[] SENSORS = {12, 6, 2, 26, 27, 7, 32, 39};
    /**
     * Sample intervals in seconds by rate index; 0 is manual (a key press takes a sample).
     */
    private static final double[] RATES = {0, 60, 1, 0.1024, 0.04096, 0.01024, 0.001024, 0.00003944};

    private final String name;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final boolean mini;
    private final boolean ble;
    private final long bootTime = System.nanoTime();

    // Setup and memory
    private int rateIndex = 3;
    private int samplesIndex = 1;
    private int sensorBits = 0x03;
    private final int battery = 87;
    private final double[] drift = new double[SENSORS.length];
    private final ArrayList<Experiment> memory = new ArrayList<>();

    // The run
    private Experiment run = null;
    private int runTarget;
    private long runStart;
    private final AtomicInteger keyPresses = new AtomicInteger();

    // Download
    private Experiment download = null;
    private int nextPacket;

    // Links
    private volatile boolean on = false;
    private volatile boolean pairingMode = false;
    private Thread radio;
    private BluetoothSocket nextSocket = null;
    private BluetoothSocket socket = null;
    private OutputStream toTablet;
    private InputStream fromTablet;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ConcurrentLinkedQueue<GattRequest> gattRequests = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<byte[]> bleWrites = new ConcurrentLinkedQueue<>();
    private volatile BluetoothGatt bleLink = null;
    private volatile BluetoothGattCallback bleTablet = null;
    private BluetoothGattCharacteristic bleRead = null;
    private long discoverySeen = 0;
    private volatile boolean dropRequested = false;

    private record GattRequest(BluetoothGatt gatt, long time) {
    }

    private static class Experiment {
        int rateIndex;
        int sensorBits;
        int samples;
        LocalDateTime start;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    public StandInLogger(String name, String address, boolean ble) {
        this.name = name;
        this.ble = ble;
        mini = name.toLowerCase().contains("mini");
        adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // pH and air pressure read off until calibrated.
        drift[2] = 0.3;
        drift[3] = 1.5;
        refuseLinks();
    }

    /**
     * The tablet paired this logger before.
     */
    public void pair() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        addToBondedDevices();
    }

    public void powerOn() {
        on = true;
        if (ble) {
            shadowOf(device).setGattConnectionInterceptor(this::answerGatt);
            advertise();
        } else {
            // The refusing socket goes; the radio thread makes one that answers.
            ShadowBluetoothDevice.reset();
        }
        radio = new Thread(this::serve, name);
        radio.start();
    }

    /**
     * Ends every link and stops the logger.
     */
    public void switchOff() throws InterruptedException {
        on = false;
        if (radio != null) radio.join();
        refuseLinks();
    }

    /**
     * Holding the key puts the logger into pairing mode: it answers discovery and accepts a bond.
     */
    public void holdPairingKey() {
        pairingMode = true;
        shadowOf(device).setCreatedBond(true);
    }

    public void pressKey() {
        keyPresses.incrementAndGet();
    }

    public void dropLink() {
        dropRequested = true;
    }

    // ---------------------------------------------------------------- radio thread

    private void serve() {
        try {
            while (on) {
                if (ble) serveBle();
                else serveClassic();
                answerDiscovery();
                if (dropRequested) {
                    dropRequested = false;
                    endLinks();
                }
                tick();
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        endLinks();
    }

    private void serveClassic() {
        try {
            if (socket == null) {
                // The socket the tablet will dial; the shadow hands the same one to both sides.
                if (nextSocket == null) nextSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                if (!nextSocket.isConnected()) return;
                socket = nextSocket;
                nextSocket = null;
                // A later call of the tablet gets a fresh socket.
                ShadowBluetoothDevice.reset();
                toTablet = shadowOf(socket).getInputStreamFeeder();
                fromTablet = shadowOf(socket).getOutputStreamSink();
                received.reset();
                download = null;
                addToBondedDevices();
            }
            if (!socket.isConnected()) {
                socket = null;
                return;
            }
            int n = fromTablet.available();
            if (n > 0) {
                byte[] bytes = new byte[n];
                n = fromTablet.read(bytes);
                receive(bytes, n);
            }
        } catch (IOException e) {
            socket = null;
        }
    }

    private void serveBle() {
        // A connection is accepted a connection event after the request (100 ms here), and the
        // tablet's callback hears of it on this thread.
        GattRequest request;
        while ((request = gattRequests.peek()) != null && System.nanoTime() - request.time > 100_000_000L) {
            gattRequests.poll().gatt.connect();
        }
        BluetoothGatt link = bleLink;
        if (link != null && shadowOf(link).isClosed()) {
            bleLink = null;
            return;
        }
        byte[] bytes;
        while ((bytes = bleWrites.poll()) != null) receive(bytes, bytes.length);
    }

    private void answerDiscovery() {
        if (!pairingMode || !adapter.isDiscovering()) {
            discoverySeen = 0;
            return;
        }
        // An inquiry takes a moment before the logger answers it, once per discovery.
        long now = System.nanoTime();
        if (discoverySeen == 0) discoverySeen = now;
        if (discoverySeen > 0 && now - discoverySeen > 200_000_000L) {
            discoverySeen = -1;
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            found.putExtra(BluetoothDevice.EXTRA_NAME, name);
            RuntimeEnvironment.getApplication().sendBroadcast(found);
        }
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) pairingMode = false;
    }

    private void endLinks() {
        if (socket != null) {
            try {
                toTablet.close();
            } catch (IOException e) {
                // the tablet closed it already
            }
            socket = null;
        }
        BluetoothGatt link = bleLink;
        if (link != null) {
            bleLink = null;
            bleTablet.onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS,
                    BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    // A logger that is off answers no page: the socket the tablet dials throws on connect.
    private void refuseLinks() {
        if (ble) return;
        ShadowBluetoothDevice.reset();
        nextSocket = null;
        try {
            BluetoothSocket refused = device.createRfcommSocketToServiceRecord(SPP_UUID);
            shadowOf(refused).setConnectException(new IOException(name + " does not answer"));
            refused.close();
        } catch (IOException e) {
            // the shadow's socket closes without a peer
        }
    }

    private void addToBondedDevices() {
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) return;
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        if (bonded.add(device)) shadowOf(adapter).setBondedDevices(bonded);
    }

    // ---------------------------------------------------------------- BLE peer

    private void advertise() {
        ScanResult result = new ScanResult(device, null, -60, System.nanoTime());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(result);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    // Called for every GATT connection the tablet opens to this logger.
    private void answerGatt(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(UART_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(UART_READ,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        read.addDescriptor(new BluetoothGattDescriptor(NOTIFY_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UART_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(read);
        service.addCharacteristic(write);
        ShadowBluetoothGatt peer = shadowOf(gatt);
        peer.addDiscoverableService(service);
        peer.allowCharacteristicNotification(read);
        peer.setGattCallback(new Peer(peer.getGattCallback(), read));
        gattRequests.add(new GattRequest(gatt, System.nanoTime()));
    }

    /**
     * Stands between the tablet's callback and the shadow: what the tablet writes reaches the
     * logger, everything else goes on to the tablet.
     */
    private class Peer extends BluetoothGattCallback {
        private final BluetoothGattCallback tablet;
        private final BluetoothGattCharacteristic read;

        Peer(BluetoothGattCallback tablet, BluetoothGattCharacteristic read) {
            this.tablet = tablet;
            this.read = read;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            tablet.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            tablet.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Notifications switched on: this connection is the link.
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                bleRead = read;
                bleTablet = tablet;
                bleWrites.clear();
                received.reset();
                download = null;
                bleLink = gatt;
            }
            tablet.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt == bleLink) bleWrites.add(characteristic.getValue().clone());
            tablet.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    // ---------------------------------------------------------------- protocol

    // Collects bytes and handles each whole frame; bytes that do not frame are dropped.
    private void receive(byte[] bytes, int n) {
        received.write(bytes, 0, n);
        byte[] buf = received.toByteArray();
        int pos = 0;
        while (pos < buf.length) {
            if (buf[pos] != START) {
                pos++;
                continue;
            }
            if (buf.length - pos < 2) break;
            int len = buf[pos + 1] & 0xff;
            if (len < 4) {
                pos++;
                continue;
            }
            if (buf.length - pos < len) break;
            byte sum = 0;
            for (int i = pos; i < pos + len - 1; i++) sum += buf[i];
            if (sum != buf[pos + len - 1]) {
                pos++;
                continue;
            }
            command(buf[pos + 2], Arrays.copyOfRange(buf, pos + 3, pos + len - 1));
            pos += len;
        }
        received.reset();
        received.write(buf, pos, buf.length - pos);
    }

    private void command(byte cmd, byte[] p) {
        switch (cmd & 0xff) {
            case 0xaa: // wake: who am I
                send(0x82, SENSORS);
                send(0x85, new byte[] {0, 0});
                break;
            case 0x10:
                status(cmd);
                break;
            case 0x11: // setup, refused while running
                if (run == null) {
                    if (p[0] != (byte) 0xff) rateIndex = p[0];
                    if (p[1] != (byte) 0xff) samplesIndex = p[1];
                    sensorBits = word(p, 2);
                }
                status(cmd);
                break;
            case 0xcc: // a mini takes its rate and samples before the start
                if (run == null && p[0] != (byte) 0xff) rateIndex = p[0];
                status(cmd);
                break;
            case 0x22:
                start(p);
                break;
            case 0x33:
                if (run != null) finishRun();
                status(cmd);
                break;
            case 0x45:
                for (int i = 0; i < memory.size(); i++) tableRow(i);
                break;
            case 0x44:
                int expNum = p[0] & 0xff;
                download = expNum >= 1 && expNum <= memory.size() ? memory.get(expNum - 1) : null;
                nextPacket = 0;
                status(cmd);
                break;
            case 0x46:
                if (download != null) packet();
                else status(cmd);
                break;
            case 0x55:
                send(0x81, values(allBits(), secondsSinceBoot()));
                break;
            case 0x99:
                memory.clear();
                status(cmd);
                break;
            case 0xe1: // calibrate a sensor
                int s = indexOf(p[0]);
                if (s >= 0) drift[s] = 0;
                status(cmd);
                break;
        }
    }

    private void start(byte[] p) {
        if (run != null) {
            status((byte) 0x22);
            return;
        }
        if (p[0] != (byte) 0xff) rateIndex = p[0];
        int nSamp = word(p, 1);
        int target = nSamp > 0 ? nSamp : samplesCount();
        int bytes = target * (bytesPerSample(sensorBits) + (rateIndex == 0 ? 6 : 0));
        if (usedMemory() + bytes > MEMORY_BYTES) {
            status((byte) 0x24);
            return;
        }
        run = new Experiment();
        run.rateIndex = rateIndex;
        run.sensorBits = sensorBits;
        run.start = LocalDateTime.now();
        runTarget = target;
        runStart = System.nanoTime();
        keyPresses.set(0);
        status((byte) 0x22);
    }

    // Records the samples that are due by now, each also sent online.
    private void tick() {
        if (run == null) return;
        double dt = RATES[run.rateIndex];
        double elapsed = (System.nanoTime() - runStart) / 1e9;
        int due = dt == 0 ? keyPresses.get() : (int) (elapsed / dt) + 1;
        while (run.samples < Math.min(due, runTarget)) {
            double t = dt == 0 ? elapsed : run.samples * dt;
            byte[] values = values(run.sensorBits, secondsSinceBoot() - elapsed + t);
            if (dt == 0) {
                long ms = (long) (t * 1000);
                for (int shift = 40; shift >= 0; shift -= 8) run.data.write((int) (ms >> shift));
            }
            run.data.write(values, 0, values.length);
            byte[] online = new byte[4 + values.length];
            online[0] = (byte) (run.samples >> 8);
            online[1] = (byte) run.samples;
            online[2] = (byte) (run.sensorBits >> 8);
            online[3] = (byte) run.sensorBits;
            System.arraycopy(values, 0, online, 4, values.length);
            send(0x84, online);
            run.samples++;
        }
        if (run.samples >= runTarget) {
            finishRun();
            status((byte) 0x33);
        }
    }

    private void finishRun() {
        memory.add(run);
        run = null;
    }

    private void status(byte ack) {
        byte[] fw = "4.03".getBytes();
        byte[] p = new byte[12 + fw.length];
        p[0] = ack;
        p[1] = (byte) (run != null ? 1 : 0);
        p[2] = 4;
        p[3] = 3;
        p[4] = (byte) rateIndex;
        p[5] = (byte) samplesIndex;
        p[6] = (byte) (sensorBits >> 8);
        p[7] = (byte) sensorBits;
        p[8] = (byte) memory.size();
        p[9] = (byte) battery;
        p[10] = 0;
        p[11] = 0;
        System.arraycopy(fw, 0, p, 12, fw.length);
        send(0x83, p);
    }

    private void tableRow(int i) {
        Experiment e = memory.get(i);
        send(0x55, new byte[] {(byte) (i + 1), (byte) e.rateIndex,
                (byte) (e.sensorBits >> 8), (byte) e.sensorBits,
                (byte) (e.samples >> 8), (byte) e.samples,
                (byte) (e.start.getYear() - 2000), (byte) e.start.getMonthValue(),
                (byte) e.start.getDayOfMonth(), (byte) e.start.getHour(),
                (byte) e.start.getMinute(), (byte) e.start.getSecond()});
    }

    private void packet() {
        byte[] data = download.data.toByteArray();
        int packets = Math.max(1, (data.length + PACKET_BYTES - 1) / PACKET_BYTES);
        if (nextPacket >= packets) {
            status((byte) 0x46);
            return;
        }
        int from = nextPacket * PACKET_BYTES;
        int to = Math.min(data.length, from + PACKET_BYTES);
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(memory.indexOf(download) + 1);
        p.write(nextPacket >> 8);
        p.write(nextPacket);
        if (nextPacket == 0) {
            p.write(download.sensorBits >> 8);
            p.write(download.sensorBits);
            p.write(download.rateIndex);
            p.write(download.samples >> 8);
            p.write(download.samples);
        }
        p.write(data, from, to - from);
        nextPacket++;
        send(0x54, p.toByteArray());
    }

    private void send(int code, byte[] payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = START;
        frame[1] = (byte) frame.length;
        frame[2] = (byte) code;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        byte sum = 0;
        for (int i = 0; i < frame.length - 1; i++) sum += frame[i];
        frame[frame.length - 1] = sum;

        if (socket != null) {
            try {
                toTablet.write(frame);
                toTablet.flush();
            } catch (IOException e) {
                socket = null;
            }
        }
        BluetoothGatt link = bleLink;
        if (link != null) {
            for (int i = 0; i < frame.length; i += BLE_CHUNK) {
                byte[] chunk = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + BLE_CHUNK));
                bleRead.setValue(chunk);
                bleTablet.onCharacteristicChanged(link, bleRead, chunk);
            }
        }
    }

    // ---------------------------------------------------------------- sensors

    private double secondsSinceBoot() {
        return (System.nanoTime() - bootTime) / 1e9;
    }

    private int samplesCount() {
        int[] counts = mini ? new int[] {10, 100, 1000, 3000} : new int[] {10, 100, 1000, 10000};
        return counts[Math.min(samplesIndex, counts.length - 1)];
    }

    private int allBits() {
        return (1 << SENSORS.length) - 1;
    }

    private int bytesPerSample(int bits) {
        return values(bits, 0).length;
    }

    private int usedMemory() {
        int used = 0;
        for (Experiment e : memory) used += e.data.size();
        return used;
    }

    private int indexOf(byte id) {
        for (int i = 0; i < SENSORS.length; i++) if (SENSORS[i] == id) return i;
        return -1;
    }

    // The readings of the sensors in bits at time t, in sensor order, as the tablet decodes them.
    private byte[] values(int bits, double t) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < SENSORS.length; i++) {
            if ((bits & (1 << i)) == 0) continue;
            double s = Math.sin(t / 5);
            switch (SENSORS[i]) {
                case 12: // ambient temperature, C
                    word(out, (22 + 0.5 * s + 39.7) / 0.01);
                    break;
                case 6: // humidity, %
                    word(out, (45 + 3 * Math.sin(t / 7)) * 10);
                    break;
                case 2: // pH of a buffer solution
                    word(out, (7 + 0.05 * s + drift[i]) * 1000);
                    break;
                case 26: // air pressure, kPa
                    word(out, (101.3 + 0.2 * s + drift[i]) * 10);
                    break;
                case 27: // voltage, V: a 1 Hz sine
                    word(out, 32768 + 2.5 * Math.sin(2 * Math.PI * t) * 10000 * 100 / 1740);
                    break;
                case 7: // GPS walking east: latitude, longitude, speed km/h, heading deg
                    out.write(32);
                    word(out, 4.5 * 1000);
                    out.write('N');
                    out.write(34);
                    word(out, (46.8 + 0.003 * t) * 1000);
                    out.write('E');
                    word(out, 5.0 * 10);
                    word(out, 90.0 * 10);
                    break;
                default: // external analog inputs, V
                    word(out, (1.5 + Math.sin(t + i)) * 10000 * 100 / 92);
            }
        }
        return out.toByteArray();
    }

    private static void word(ByteArrayOutputStream out, double value) {
        int w = (int) Math.round(value);
        out.write(w >> 8);
        out.write(w);
    }

    private static int word(byte[] p, int i) {
        return (p[i] & 0xff) * 256 + (p[i + 1] & 0xff);
    }
}
