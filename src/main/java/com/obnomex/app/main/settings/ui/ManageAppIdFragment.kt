/*
 * Manages the device's app id through App.get().userIdPolicy: it shows the current id, registers a
 * new one, shares the id by email and unregisters this device or the others. Register and
 * unregister actions first ask the action guard and do nothing if it refuses. Results come back
 * later as user-id events. The fragment receives these only between onResume and onPause, and
 * uiEvent applies them to the two text fields.
 */
package com.obnomex.app.main.settings.ui

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnomex.app.base.BaseFragment
import com.obnomex.app.binding.FragmentManageAppIdBinding
import com.obnomex.events.EventListener
import com.obnomex.p4p.core.App
import com.obnomex.p4p.policies.userid.UserIdPolicy
import delius.klasing.android.R

class ManageAppIdFragment : BaseFragment(), EventListener, View.OnClickListener {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * span.
     */
    private var _binding: FragmentManageAppIdBinding? = null
    private val binding get() = _binding!!

    private fun registerAppId() {
        if(!App.get().getActionGuard().isAllowed())
            return
        val newAppId = binding.registerAppIdInput.text.toString()
        // Ids shorter than ten characters are rejected with a dialog, so for example a 9-character
        // input never reaches performRegisterDevice. The text is not trimmed, so spaces count
        // toward the length.
        if (newAppId.length < 10) {
            val dialog = App.get().getDialogs().create(R.string.settAppIdEnterIdTooShort)
            dialog.setButton(
                getString(R.string.ok), null
            )
            dialog.show()
            return
        }
        App.get().userIdPolicy.performRegisterDevice(newAppId)
    }

    private fun sendWithEmail() {
        val subject = getString(R.string.aimf_email_subject, getString(R.string.app_name))
        // With no user id, the body is formatted with an empty string in place of the app id.
        val body = getString(R.string.aimf_email_body, App.get().userIdPolicy.userId?.appId ?: "")
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.type = "message/rfc822"
        // ACTION_SENDTO with a mailto: URI targets email apps. If none is installed, the catch
        // shows a dialog instead of letting the exception escape.
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        try {
            requireActivity().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            App.get().getDialogs().create(R.string.noEmailAppFound).show()
        }
    }

    private fun unregisterFromAllDevices() {
        if(!App.get().getActionGuard().isAllowed())
            return
        AlertDialog.Builder(requireActivity()).apply {
            setMessage(R.string.settAppIdSureUnregisterAllDevices)
            // The user id is read when Yes is tapped, not when the dialog opens, and it is passed
            // as it is even if null.
            setPositiveButton(R.string.yes) { _, _ ->
                App.get().userIdPolicy.performUnregisterAllOthers(App.get().userIdPolicy.userId) }
            setNegativeButton(R.string.no, null)
        }.create().show()
    }

    private fun unregisterFromThisDevice() {
        if(!App.get().getActionGuard().isAllowed())
            return
        AlertDialog.Builder(requireActivity()).apply {
            setMessage(R.string.settAppIdSureUnregisterDevice)
            setPositiveButton(R.string.yes) { _, _ ->
                App.get().userIdPolicy.performUnregisterDevice(
                     App.get().userIdPolicy.userId
                )
            }
            setNegativeButton(R.string.no, null)
        }.create().show()
    }


    override fun onClick(v: View?) {
        if(v == binding.backButton)
            requireActivity().onBackPressed()
        else if(v == binding.sendByEmailButton)
            sendWithEmail()
        else if(v == binding.registerAppIdButton)
            registerAppId()
        else if (v == binding.unregisterFromDeviceButton)
            unregisterFromThisDevice()
        else if (v == binding.unregisterFromAllDevicesButton)
            unregisterFromAllDevices()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentManageAppIdBinding.inflate(inflater, container, false)
        // Fills in the current id right away, because later updates arrive only through events
        // while the fragment is resumed.
        binding.myAppIdInput.setText(App.get().userIdPolicy.userId?.appId)
        binding.backButton.setOnClickListener(this)
        binding.sendByEmailButton.setOnClickListener(this)
        binding.registerAppIdButton.setOnClickListener(this)
        binding.unregisterFromDeviceButton.setOnClickListener(this)
        binding.unregisterFromAllDevicesButton.setOnClickListener(this)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    // [START] handling events

    override fun onResume() {
        super.onResume()
        // These subscriptions are paired with the unregister calls in onPause, so events published
        // while the fragment is paused are not delivered here.
        com.obnomex.events.EventBus.subscribe("evUserIdChanged", this)
        com.obnomex.events.EventBus.subscribe("evUserIdEstablished", this)
    }

    override fun onPause() {
        com.obnomex.events.EventBus.unregister("evUserIdChanged", this)
        com.obnomex.events.EventBus.unregister("evUserIdEstablished", this)
        super.onPause()
    }

    override fun uiEvent(eventName: String?, data: Any?): Boolean {
        // When the base fragment reports that it cannot handle UI events, the event is returned as
        // unhandled.
        if(!canHandleUIEvent())
            return false
        return when(eventName)  {
            "evUserIdChanged", "evUserIdEstablished" -> {
                // Both events must carry a UserIdPolicy.UserId, or the cast throws. After the new
                // id is shown, the register input is cleared.
                val userData = data as UserIdPolicy.UserId
                binding.myAppIdInput.setText(userData.appId)
                binding.registerAppIdInput.setText("")
                true
            }
            else -> false
        }
    }

    // [END] handling events
}
