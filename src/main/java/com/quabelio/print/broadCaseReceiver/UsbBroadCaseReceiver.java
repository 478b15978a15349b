/*
 * Turns USB broadcasts into app events. When a device that DeviceUtils.checkDevice accepts is
 * attached or detached, it shows a toast, logs it and calls the optional OnUsbStatusListener. It
 * does the same for the result of the permission request carried by a custom action string, but
 * without logging. The listener has to be set with setOnUsbStatusListener before broadcasts
 * arrive, or events are shown but not passed on.
 */
package com.quabelio.print.broadCaseReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import com.quabelio.print.R;
import com.quabelio.print.utils.DeviceUtils;

public class UsbBroadCaseReceiver extends BroadcastReceiver {


    private OnUsbStatusListener onUsbStatusListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            Log.e("UsbBroadCaseReceiver", "Context is null in onReceive");
            return;
        }
        String action = intent.getAction();
        // The device extra is read for every action, but only the attach and detach branches use
        // it. A missing extra gives null, and those branches then do nothing.
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

        // Intents with no action are ignored, and any other unknown action falls through the
        // switch untouched.
        if (action == null) return;

        switch (action) {
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                if (device != null && DeviceUtils.checkDevice(device)) {
                    String message = context.getString(R.string.usb_device_attached_init);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    Log.i("UsbBroadCaseReceiver", message);

                    if (onUsbStatusListener != null) {
                        onUsbStatusListener.onDeviceAttached();
                    }
                }
                break;

            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                if (device != null && DeviceUtils.checkDevice(device)) {
                    String message = context.getString(R.string.usb_device_detached);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    Log.i("UsbBroadCaseReceiver", message);

                    if (onUsbStatusListener != null) {
                        onUsbStatusListener.onDeviceDetached();
                    }
                }
                break;

            // Only intents whose action equals this literal string reach the permission branch, so
            // a permission result meant for this receiver has to carry the same string.
            case "com.android.example.USB_PERMISSION":
                synchronized (this) {
                    // A missing EXTRA_PERMISSION_GRANTED counts as denied, because the default is
                    // false.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        Toast.makeText(context, context.getString(R.string.usb_permission_granted), Toast.LENGTH_SHORT).show();
                        if (onUsbStatusListener != null) {
                            onUsbStatusListener.onPermissionSuccess();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.usb_permission_denied), Toast.LENGTH_SHORT).show();
                        if (onUsbStatusListener != null) {
                            onUsbStatusListener.onPermissionFailure();
                        }
                    }
                }
                break;
        }
    }


    /**
     * Replaces any earlier listener. Passing null stops the callbacks, while toasts and logs carry
     * on.
     */
    public void setOnUsbStatusListener(OnUsbStatusListener listener) {
        this.onUsbStatusListener = listener;
    }


    public interface OnUsbStatusListener {
        void onDeviceAttached();
        void onDeviceDetached();
        void onPermissionSuccess();
        void onPermissionFailure();
    }
}
