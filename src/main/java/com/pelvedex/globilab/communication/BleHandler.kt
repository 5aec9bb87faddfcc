/*
 * Manages a Bluetooth LE link to a logger device over a serial-style service: it scans, connects,
 * writes commands and rebuilds messages from notification bytes. A scan briefly connects to each
 * new advertiser to read its name, keeps the names GlobiDevice accepts in scannedDevices and
 * reports them to FindBleDeviceRepository. Connecting by name or by address opens a GATT link
 * whose callbacks discover the service, enable notifications and bind the write characteristic,
 * then post MESSAGE_CONNECTED to outputHandler. Notification bytes pass through bleBigBuffer into
 * bigBuffer, and myMessageParser splits them into messages and junk, each posted to outputHandler.
 * writeCommand works only after service discovery, and close releases the link.
 */
package com.pelvedex.globilab.communication

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.util.Log
import com.pelvedex.globilab.GlobiLab
import com.pelvedex.globilab.device.GlobiDevice
import com.pelvedex.globilab.dialogs.findBleDialog.FindBleDeviceRepository
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class BleHandler(applicationContext: Context,
                 private val adapter: BluetoothAdapter?,
                 private val outputHandler: Handler) {

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * delayed scan stop runs on that thread.
     */
    private val innerHandler = Handler()

    companion object {
        // Milliseconds writeCommand sleeps after each failed write attempt.
        private const val SLEEP_BETWEEN_REQUESTS = 100L
        // Maximum write attempts per command, so a write that always fails blocks for about 3 ×
        // 100 ms.
        const val NUMBER_OF_ALLOWED_TRIES = 3
        // Stops scanning after 10 seconds.
        const val SCAN_PERIOD : Long = 10000
        private const val LOG_TAG = "my-ble-handler"
        private val UART_READ_CHARACTERISTIC_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
        private val UART_WRITE_CHARACTERISTIC_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
        private val UART_SERVICE_UUID =  UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
    }

    /**
     * Scan properties
     */
    var scanning = false
    private var bluetoothLeScanner = adapter?.bluetoothLeScanner
    private var context: Context? = applicationContext

    // GATT callbacks write it on a binder thread while the caller's thread searches or clears it.
    val scannedDevices = ConcurrentHashMap<String, BluetoothDevice>()

    /**
     * Connection properties
     */
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * This becomes true as soon as connectGatt returns a handle, before the link is actually up,
     * and becomes false only after close.
     */
    val isBleConnected get() = bluetoothGatt != null
    /**
     * Both characteristics are bound in onServicesDiscovered, so touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var writeCharacteristic: BluetoothGattCharacteristic
    private lateinit var readCharacteristic: BluetoothGattCharacteristic

    /**
     * Buffers & Positions
     */
    private var blePos = 0
    /**
     * Count of valid bytes at the start of bigBuffer that are still waiting for the parser.
     */
    private var pos = 0
    private val bigBuffer = ByteArray(10000)
    private val bleBigBuffer = ByteArray(10000)
    /**
     * The last command written, which writeCommand uses to hold back an identical resend.
     */
    private var lastCmd: ByteArray? = null
    /**
     * This is false while handleDeviceMessage runs, and new notification bytes then only
     * accumulate in bleBigBuffer.
     */
    private var finishedParsing = true

    private val bleScanCallback = object: ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            Log.d(LOG_TAG, "scanned device ${result.device.address}")
            // Devices are keyed by address only after a probe connection confirms a valid name, so
            // advertisers with unaccepted names are probed again on every scan result.
            if (!scannedDevices.keys.contains(result.device.address)) {
                // Opens a short probe connection only to read the device name; gattScanCallback
                // then closes it.
                result.device.connectGatt(context!!, false, gattScanCallback)
            }
        }
    }

    private val gattScanCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS &&
                newState == BluetoothProfile.STATE_CONNECTED) {
                gatt?.let {
                    it.device?.let { device ->
                        device.name?.let { deviceName ->
                            Log.d(LOG_TAG, "checking if device $deviceName is valid")
                            // Only names that GlobiDevice accepts are kept, so other devices never
                            // show up in the list or in connectToBleDevice.
                            if (GlobiDevice.isValidDeviceName(deviceName)) {
                                Log.d(LOG_TAG, "device: $deviceName was added to scanned devices")
                                scannedDevices[it.device.address] = it.device
                                FindBleDeviceRepository.addDevice(deviceName)
                            }
                        }
                    }
                }
            }
            // The probe handle is closed on every outcome, whether or not the device was kept.
            gatt?.close()
            super.onConnectionStateChange(gatt, status, newState)
        }
    }

    private val gattConnectionCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(LOG_TAG, "connected to ${gatt!!.device?.name ?: "unknown"} successfully")
                bluetoothGatt = gatt
                // Service discovery continues the setup in onServicesDiscovered, which finishes
                // the connection.
                gatt.discoverServices()
            } else {
                // Any failure or disconnect goes through close, which reports MESSAGE_DISCONNECTED
                // and clears the scanned list.
                close()
            }
            super.onConnectionStateChange(gatt, status, newState)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt?, btChar: BluetoothGattCharacteristic?) {
            val byteArray: ByteArray = btChar!!.value
            // A packet that does not fit in the space left is dropped whole rather than cut short.
            if (byteArray.size > bleBigBuffer.size - blePos) {
                Log.e(LOG_TAG, "ble buffer full, dropping ${byteArray.size} bytes")
                super.onCharacteristicChanged(gatt, btChar)
                return
            }
            System.arraycopy(byteArray, 0, bleBigBuffer, blePos, byteArray.size)
            blePos += byteArray.size

            // handleDeviceMessage takes all blePos bytes at once; subtracting the length it saw
            // keeps blePos at any bytes added during parsing, so with no overlap it returns to 0.
            if (finishedParsing) {
                val messageLength = blePos
                Log.d(LOG_TAG, "handling ble buffer..........")
                handleDeviceMessage()
                blePos -= messageLength
            }

            super.onCharacteristicChanged(gatt, btChar)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            // The UART service must exist on the device, or the !! throws here.
            val service = gatt!!.services.firstOrNull {it -> it.uuid == UART_SERVICE_UUID}!!
            readCharacteristic = service.getCharacteristic(UART_READ_CHARACTERISTIC_UUID)
            bluetoothGatt!!.setCharacteristicNotification(readCharacteristic, true)
            // Writing the notification-enable value to the first descriptor turns on notifications
            // on the device side.
            val descriptor = readCharacteristic.descriptors[0]
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            bluetoothGatt!!.writeDescriptor(descriptor)
            writeCharacteristic = service.getCharacteristic(UART_WRITE_CHARACTERISTIC_UUID)
            outputHandler.obtainMessage(
                GlobiLab.MESSAGE_CONNECTED, -1, -1, bluetoothGatt!!.device.name)
                .sendToTarget()
            Log.d(LOG_TAG, "registered to device notifications successfully")
            super.onServicesDiscovered(gatt, status)
        }
    }

    /**
     * Functions
     */
    fun startScanning() {
        // With no scanner, because the adapter is null or gave none, this call does nothing.
        bluetoothLeScanner?.let {scanner ->
            if (!scanning) {
                scanning = true
                Log.d(LOG_TAG, "started scanning for ble devices......")
                scanner.startScan(bleScanCallback)
                FindBleDeviceRepository.updateScanningState(scanning)
                // Stops the scan after SCAN_PERIOD. A second call while scanning stops it early
                // and cancels this delayed stop.
                innerHandler.postDelayed({
                    scanning = false
                    Log.d(LOG_TAG, "stopped ble scan, found ${scannedDevices.values.size} devices")
                    scanner.stopScan(bleScanCallback)
                    FindBleDeviceRepository.updateScanningState(scanning)
                }, SCAN_PERIOD)
            } else {
                // Cancels the pending timed stop, which is the only thing posted to innerHandler.
                innerHandler.removeCallbacksAndMessages(null)
                scanning = false
                scanner.stopScan(bleScanCallback)
                FindBleDeviceRepository.updateScanningState(scanning)
            }
        }
    }

    /**
     * Empties both the local map and the repository list, so the next scan starts from nothing.
     */
    fun clearScannedDevices() {
        scannedDevices.clear()
        FindBleDeviceRepository.clearDevices()
    }

    fun connectToBleDevice(deviceName: String) {

        // The first scanned device with an exactly matching name is used; if none matches, only a
        // log line is written.
        scannedDevices.values.firstOrNull { it.name == deviceName }?.let {
            Log.d(LOG_TAG, "connecting to $it via BLE ........")
            outputHandler.obtainMessage(GlobiLab.MESSAGE_CONNECTING).sendToTarget()
            bluetoothGatt = it.connectGatt(context!!, false, gattConnectionCallback)
        } ?: run {
            Log.d(LOG_TAG, "could not connect to device $deviceName, because it was not found in scanned devices list")
        }
    }

    /**
     * Bypasses the scanned list by building the device from its address; with a null adapter
     * nothing happens.
     */
    fun connectToBleDeviceViaAddress(deviceAddress: String) {
        adapter?.let { bluetoothAdapter ->
            val device: BluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceAddress)
            outputHandler.obtainMessage(GlobiLab.MESSAGE_CONNECTING).sendToTarget()
            bluetoothGatt = device.connectGatt(context!!, false, gattConnectionCallback)
        }
    }

    /**
     * Returns an empty string when no scanned device has that name.
     */
    fun getBleDeviceAddressFromDeviceName(deviceName: String) : String {
        val bleDevice = scannedDevices.values.firstOrNull { it.name == deviceName }
        return if (bleDevice != null) {
            bleDevice.address
        } else {
            ""
        }
    }

    fun writeCommand(command: ByteArray) {
        // A new command is always sent, but the same command is sent again only while both buffers
        // are empty, so no repeat goes out while a reply is still buffered.
        if (!command.contentEquals(lastCmd) || lastCmd.contentEquals(command) && blePos == 0 &&
            pos == 0) {
            lastCmd = command
            writeCharacteristic.value = command
            writeCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            Log.d(LOG_TAG, "writing command to device!....")
            var numberOfTries = 0
            do {
                // A null gatt counts as a failed attempt, so the loop still retries and sleeps.
                val isCommandWritten = bluetoothGatt?.writeCharacteristic(writeCharacteristic) ?: false
                Log.d(LOG_TAG, "writing command result is: $isCommandWritten")
                numberOfTries++
                if (!isCommandWritten) {
                    // The sleep blocks the caller's thread; it also runs after the last failed
                    // attempt.
                    Thread.sleep(SLEEP_BETWEEN_REQUESTS)
                }
            } while (!isCommandWritten && numberOfTries < NUMBER_OF_ALLOWED_TRIES)
        }
    }

    private fun handleDeviceMessage() {
        finishedParsing = false
        // Takes every byte received so far, then shifts whatever lies beyond blePos to the front
        // of bleBigBuffer.
        val received =
            bleBigBuffer.copyOfRange(0, blePos)
        System.arraycopy(bleBigBuffer, blePos, bleBigBuffer,
                        0, bleBigBuffer.size-blePos)
        try {
            Log.d(LOG_TAG, "Try to read (blocking)")
            val len = received.size
            Log.d(LOG_TAG, "read $len bytes.")
            // If the new bytes do not fit, the partial message already buffered is thrown away:
            // with pos=9990 and len=20, pos resets to 0.
            if (len > bigBuffer.size - pos) {
                Log.e(LOG_TAG, "message buffer full, discarding $pos buffered bytes")
                pos = 0
            }
            System.arraycopy(received, 0, bigBuffer, pos, len)
            pos += len
            while (true) {
                Log.d(LOG_TAG, "Bbuf: len=$pos")
                // A positive result is a complete message of that many bytes, a negative one is
                // that many junk bytes, and zero means more bytes are needed.
                var remove: Int = myMessageParser.checkIfMessageReady(bigBuffer, pos)
                Log.d(LOG_TAG, "bytes to read = $remove")
                // An out-of-range count turns the whole buffer into junk: with pos=20 and a result
                // of 30, remove becomes -20, all 20 bytes are dropped and the loop ends.
                if (remove > pos || remove < -pos) {
                    remove = -pos
                }
                if (remove == 0) {
                    break
                }
                if (remove > 0) { // full message recieved
                    // The message array holds at least 1024 bytes and arg1 gives its real length:
                    // remove=40 gives a 1024-byte array, and remove=2000 gives 2000 bytes.
                    val msg = ByteArray(maxOf(1024, remove))
                    Log.d(LOG_TAG, "Full message recieved - #bytes=$remove")
                    System.arraycopy(bigBuffer, 0, msg, 0, remove)
                    outputHandler.obtainMessage(GlobiLab.MESSAGE_GOT_LOGGER_MSG, remove, -1, msg)
                        .sendToTarget()
                } else {
                    remove *= -1 // Remove junk bytes
                    outputHandler.obtainMessage(
                        GlobiLab.MESSAGE_GOT_JUNK_BYTES, remove, -1)
                        .sendToTarget()
                    Log.d(LOG_TAG, "Removed junk bytes: $remove")
                }
                // Shifts the unread bytes to the front so the next parse starts at index 0.
                System.arraycopy(bigBuffer, remove, bigBuffer, 0, bigBuffer.size-remove)
                pos -= remove
                if (pos <= 0) {
                    break
                }
            }
        } catch (e: IOException) {
            Log.e(LOG_TAG, "ble charecharistic changed got: ", e)
            outputHandler.obtainMessage(GlobiLab.MESSAGE_GOT_CATCH_BEFORE_CRASH).sendToTarget()
        } finally {
            // Parsing is always unlocked here, so later notifications trigger parsing again even
            // after an exception.
            finishedParsing = true
        }
        Log.d(LOG_TAG, "end of hadnle pos: $pos")
    }

    fun close() {
        // Also clears the scanned devices, so connecting by name afterwards needs a new scan.
        scannedDevices.clear()
        bluetoothGatt?.let {
            // The disconnect message is sent only when there was a gatt handle to close.
            outputHandler.obtainMessage(GlobiLab.MESSAGE_DISCONNECTED, -1, -1, it.device.name).sendToTarget()
            it.close()
        }
        bluetoothGatt = null
    }
}
