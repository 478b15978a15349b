/*
 * Holder that groups the USB handles needed to talk to one printer: the device, its interface, its
 * bulk endpoints and the open connection. Each field starts null and changes only through its
 * setter, so a reader has to check each one before use.
 */
package com.quabelio.print.model.entity;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/**
 * A USB printer opened by PrinterModel: the device, its interface, endpoints and connection.
 */
public class DeviceEntity {

    private UsbDevice usbDevice;
    private UsbInterface usbInterface;
    /**
     * Bulk-in carries data from the printer to the host, and bulk-out carries data to the printer.
     */
    private UsbEndpoint epBulkIn;
    private UsbEndpoint epBulkOut;
    private UsbDeviceConnection usbDeviceConnection;

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public UsbInterface getUsbInterface() {
        return usbInterface;
    }

    public void setUsbInterface(UsbInterface usbInterface) {
        this.usbInterface = usbInterface;
    }

    public UsbEndpoint getEpBulkIn() {
        return epBulkIn;
    }

    public void setEpBulkIn(UsbEndpoint epBulkIn) {
        this.epBulkIn = epBulkIn;
    }

    public UsbEndpoint getEpBulkOut() {
        return epBulkOut;
    }

    public void setEpBulkOut(UsbEndpoint epBulkOut) {
        this.epBulkOut = epBulkOut;
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return usbDeviceConnection;
    }

    /**
     * Setting a new connection here does not close the one it replaces.
     */
    public void setUsbDeviceConnection(UsbDeviceConnection usbDeviceConnection) {
        this.usbDeviceConnection = usbDeviceConnection;
    }
}
