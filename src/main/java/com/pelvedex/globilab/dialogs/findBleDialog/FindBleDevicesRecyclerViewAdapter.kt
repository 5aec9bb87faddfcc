/*
 * Adapter that puts device-name strings into RecyclerView rows. ListAdapter diffs each list the
 * dialog submits using BLE_NAME_DIFF_CALLBACK. bind stores the row's name in its view tag, and one
 * shared click listener reads the tag back to report the tapped name to the interaction listener.
 */
package com.pelvedex.globilab.dialogs.findBleDialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelvedex.globilab.R

/**
 * [RecyclerView.Adapter] that can display a list of BLE devices
 */
class FindBleDevicesRecyclerViewAdapter(
    private val mListener: FindBleDeviceDialog.OnBleDevicesScannedListInteraction?
) : ListAdapter<String, FindBleDevicesRecyclerViewAdapter.BleDeviceNameViewHolder>(
    BLE_NAME_DIFF_CALLBACK
) {

    /**
     * A single listener shared by all rows. It relies on bind having set the tag to the name.
     */
    private val mOnClickListener: View.OnClickListener = View.OnClickListener { v ->
        val item = v.tag as String
        mListener?.onDeviceNameClicked(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BleDeviceNameViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.find_ble_device_dialog_items, parent, false)
        return BleDeviceNameViewHolder(view)
    }

    override fun onBindViewHolder(holder: BleDeviceNameViewHolder, position: Int) {
        holder.bind(position)
    }


    inner class BleDeviceNameViewHolder(private val mView: View) :
        RecyclerView.ViewHolder(mView) {

        private val deviceNameTextView: TextView = mView.findViewById(R.id.tv_device_name)

        fun bind(position: Int) {
            // Reads from the list most recently submitted to ListAdapter.
            val bleDeviceName: String = getItem(position)
            deviceNameTextView.text = bleDeviceName
            with(mView) {
                // The tag is overwritten on every bind, so a recycled row reports the name it now
                // shows.
                tag = bleDeviceName
                setOnClickListener(mOnClickListener)
            }
        }
    }

    companion object {
        /**
         * The name is the identity. Going from [A, B] to [A, B, C] inserts one row and leaves A
         * and B unchanged.
         */
        val BLE_NAME_DIFF_CALLBACK: DiffUtil.ItemCallback<String> = object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(oldItem: String, newItem: String) =
                oldItem == newItem

            override fun areContentsTheSame(oldItem: String, newItem: String) =
                oldItem == newItem

        }
    }

}
