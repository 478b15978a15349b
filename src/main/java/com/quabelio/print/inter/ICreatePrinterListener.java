package com.quabelio.print.inter;

import android.hardware.usb.UsbDevice;

import com.quabelio.print.emums.PrintStatusEnum;
import com.quabelio.print.model.entity.DeviceEntity;

public interface ICreatePrinterListener {

    /**
     * usbDevice is null when no printer was found. It is set when permission is missing or the
     * printer could not be opened or claimed.
     */
    void onCreateFailure(PrintStatusEnum printStatusEnum, UsbDevice usbDevice);

    void onCreateSuccess(DeviceEntity deviceEntity);
}
