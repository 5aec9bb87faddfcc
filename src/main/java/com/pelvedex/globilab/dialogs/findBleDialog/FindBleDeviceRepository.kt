/*
 * Process-wide store of scanned BLE device names and of whether a scan is running, exposed as
 * read-only LiveData. Scanning code writes, and the dialog observes.
 */
package com.pelvedex.globilab.dialogs.findBleDialog

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object FindBleDeviceRepository {
    /**
     * A set, so a device reported twice gives one row. Each change publishes a fresh list copy.
     */
    private val scannedBleDevices = mutableSetOf<String>()
    private val scannedBleDevicesLiveData: MutableLiveData<List<String>> = MutableLiveData()
    private val isScanningLiveData: MutableLiveData<Boolean> = MutableLiveData()

    init {
        isScanningLiveData.value = false
    }

    fun addDevice(deviceName: String) {
        scannedBleDevices.add(deviceName)
        // postValue may be called from any thread. If several posts arrive before the main thread
        // runs, only the latest list is delivered.
        scannedBleDevicesLiveData.postValue(scannedBleDevices.toList())

        // this is just for debugging
        Log.d("ble-repository", "now live data is: ${scannedBleDevicesLiveData.value ?: "null"}")
    }

    fun clearDevices() {
        scannedBleDevices.clear()
        // setValue applies at once but must be called on the main thread.
        scannedBleDevicesLiveData.value = scannedBleDevices.toList()
    }

    fun getAllScannedDevices(): LiveData<List<String>> {
        return scannedBleDevicesLiveData
    }

    fun updateScanningState(isScanning: Boolean) {
        isScanningLiveData.postValue(isScanning)
    }

    fun getScanningState(): LiveData<Boolean> {
        return isScanningLiveData
    }
}
