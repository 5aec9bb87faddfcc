/*
 * Shows a dialog that lists scanned BLE device names from the shared repository, with either a
 * progress loader or a retry button depending on the scanning state. The host activity must
 * implement the nested interface. onAttach checks this and builds the adapter before any view
 * exists, so onViewCreated and the observers set in onActivityCreated can use it. Retry clicks,
 * row clicks and the fragment stopping are all passed on to that activity, which does the actual
 * scanning.
 */
package com.pelvedex.globilab.dialogs.findBleDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.pelvedex.globilab.R
import com.pelvedex.globilab.databinding.FindBleDeviceDialogFragmentBinding

class FindBleDeviceDialog : DialogFragment() {

    /**
     * Set in onCreateView, and binding throws if it is read before then.
     */
    private var _binding: FindBleDeviceDialogFragmentBinding? = null

    private val binding get() = _binding!!


    /**
     * The attached activity, kept from onAttach. It receives retry, row-click and close events.
     */
    private var bleDeviceListItemInteractionListener: OnBleDevicesScannedListInteraction? = null

    /**
     * Created in onAttach, which runs before onViewCreated attaches it to the list and before
     * onActivityCreated feeds it data.
     */
    private lateinit var dialogRecyclerViewAdapter: FindBleDevicesRecyclerViewAdapter

    companion object {
        fun newInstance() = FindBleDeviceDialog()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FindBleDeviceDialogFragmentBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are added again if the view is recreated.
        val bleDevicesLiveData = FindBleDeviceRepository.getAllScannedDevices()
        bleDevicesLiveData.observe(viewLifecycleOwner, Observer { bleDevicesList ->
            Log.d("ble-repository", "got list: $bleDevicesList")
            // An empty list is submitted too, so after clearDevices the rows from the previous
            // scan go.
            dialogRecyclerViewAdapter.submitList(bleDevicesList)

        })

        val isScanningLiveData = FindBleDeviceRepository.getScanningState()
        // The loader and the retry button swap places. Using INVISIBLE rather than GONE keeps the
        // layout from shifting. The repository starts with false, so the retry button shows first.
        isScanningLiveData.observe(viewLifecycleOwner, Observer { isScanning ->
            if (isScanning) {
                binding.btnRetryScan.visibility = View.INVISIBLE
                binding.loaderFindBleDevicesProgress.visibility = View.VISIBLE
            } else {
                binding.btnRetryScan.visibility = View.VISIBLE
                binding.loaderFindBleDevicesProgress.visibility = View.INVISIBLE
            }
        })
        super.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to any other host fails at once with a RuntimeException.
        if (context is OnBleDevicesScannedListInteraction) {
            bleDeviceListItemInteractionListener = context
        } else {
            throw RuntimeException("$context must implement OnBleDevicesScannedListInteraction")
        }
        dialogRecyclerViewAdapter =
            FindBleDevicesRecyclerViewAdapter(bleDeviceListItemInteractionListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = binding.rvBleDevicesList

        // Set the adapter
        recyclerView.adapter = dialogRecyclerViewAdapter

        binding.btnRetryScan.setOnClickListener {
            // The dialog does not clear the list itself. The host starts the new scan.
            bleDeviceListItemInteractionListener?.scanAgain()
        }

        super.onViewCreated(view, savedInstanceState)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.setTitle(R.string.find_more_devices_)
        }
    }


    /**
     * onStop also runs when the app goes to the background, so onDialogClose can fire while the
     * dialog is still open.
     */
    override fun onStop() {
        bleDeviceListItemInteractionListener?.onDialogClose()
        super.onStop()
    }

    interface OnBleDevicesScannedListInteraction {
        fun scanAgain()
        fun onDeviceNameClicked(deviceName: String)
        fun onDialogClose()
    }
}
