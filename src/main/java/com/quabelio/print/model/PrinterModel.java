/*
 * Finds an attached USB printer, prepares it for data transfer and reports the outcome through an
 * ICreatePrinterListener. createPrinter stores the UsbManager in a field and then runs, in order,
 * device search, permission check, interface and endpoint selection, connection opening and
 * interface claiming. These steps fill one DeviceEntity, and each step relies on what the earlier
 * ones stored. The private steps read the stored manager, so they work only after createPrinter
 * has set it. closeConnection undoes the claim and the connection for an entity that createPrinter
 * handed back.
 */
package com.quabelio.print.model;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.quabelio.print.emums.PrintStatusEnum;
import com.quabelio.print.inter.ICreatePrinterListener;
import com.quabelio.print.model.entity.DeviceEntity;
import com.quabelio.print.utils.DeviceUtils;

import java.util.HashMap;

public class PrinterModel {

    private static final String TAG = "Printer_Hardware_Core";

    private UsbManager usbManager;

    /**
     * 【核心方法】创建并初始化打印机硬件（全流程）
     * 包含：查找设备 → 权限校验 → 获取接口 → 端点分配 → 建立通信 → 打开通道
     */
    public void createPrinter(UsbManager usbManagerParam, ICreatePrinterListener iCreatePrinterListener) {
        // This must run before searchPrinter and createDeviceConnection, which read the manager
        // from the field rather than from the parameter.
        setUsbManager(usbManagerParam);
        Log.i(TAG, "===== Start searching USB printer device =====");

        // 第一步：扫描并筛选合法USB打印机设备
        UsbDevice usbDevice = searchPrinter();
        // Each branch ends with a single listener call made on the calling thread before
        // createPrinter returns, and the entity is passed only on success.
        if (usbDevice != null) {
            Log.i(TAG, "✅ Found available USB printer device, device name: " + usbDevice.getProductName()
                    + ", device id: " + usbDevice.getDeviceId());

            // 第二步：校验USB通信权限
            if (usbManagerParam.hasPermission(usbDevice)) {
                Log.i(TAG, "✅ USB communication permission verified success");

                // 封装设备实体
                DeviceEntity deviceEntity = new DeviceEntity();
                // The entity collects the device, interface, endpoints and connection. Because of
                // the short-circuit ||, the claim is tried only after a non-null connection has
                // been stored, and if either step fails, printFail is reported with the device.
                deviceEntity.setUsbDevice(usbDevice);
                // 第三步：获取USB接口与端点（收发数据端口）
                getDeviceInterface(deviceEntity);
                // 第四步：建立USB底层物理连接
                // 第五步：声明接口，打开通信通道（准备就绪可打印）
                if (!createDeviceConnection(deviceEntity) || !openDeviceConnectionPassage(deviceEntity)) {
                    Log.i(TAG, "❌ Printer USB connection could not be opened or its interface claimed");
                    iCreatePrinterListener.onCreateFailure(PrintStatusEnum.printFail, usbDevice);
                    return;
                }

                Log.i(TAG, "✅ ✅ ✅ Printer init complete, connection channel open success! All hardware ready for print");
                // 初始化全部成功 → 回调返回实体
                iCreatePrinterListener.onCreateSuccess(deviceEntity);
            } else {
                // 权限未授权 → 回调异常
                Log.i(TAG, "❌ USB communication permission not authorized, printer init failed");
                Log.i(TAG, PrintStatusEnum.noPermissionPrinter.getKey());
                // Permission is only checked here, never requested, so the device is handed back
                // for the caller to act on.
                iCreatePrinterListener.onCreateFailure(PrintStatusEnum.noPermissionPrinter, usbDevice);
            }
        } else {
            // 未匹配到目标设备 → 回调异常
            Log.i(TAG, "❌ No matched USB printer device found in current USB device list");
            Log.i(TAG, PrintStatusEnum.noSearchPrinter.getKey());
            iCreatePrinterListener.onCreateFailure(PrintStatusEnum.noSearchPrinter, null);
        }
    }

    /**
     * 【核心方法】遍历全部USB设备，筛选合法打印机
     */
    private UsbDevice searchPrinter() {
        // Returns the first device in the map's iteration that passes DeviceUtils.checkDevice.
        // HashMap order is unspecified, so with two matching printers either one may be chosen,
        // and null means none matched.
        HashMap<String, UsbDevice> usbDeviceHashMap = usbManager.getDeviceList();
        Log.i(TAG, "Current total connected USB devices count: " + usbManager.getDeviceList().size());

        // 遍历所有USB设备
        for (UsbDevice usbDevice : usbDeviceHashMap.values()) {
            Log.i(TAG, "Detect USB device: " + usbDevice.getProductName()
                    + ", vendor id: " + usbDevice.getVendorId());

            // 工具类方法：校验是否为合法打印机设备
            if (DeviceUtils.checkDevice(usbDevice)) {
                Log.i(TAG, "✅ Filter out the target printer device successfully");
                return usbDevice;
            }
        }
        return null;
    }

    /**
     * 【核心方法】获取USB打印机接口 & 分配数据收发端点
     */
    private void getDeviceInterface(DeviceEntity deviceEntity) {
        Log.i(TAG, "===== Start obtain printer USB interface and endpoints =====");

        // 获取打印机的数据接口（固定获取第0号接口）
        UsbDevice usbDevice = deviceEntity.getUsbDevice();
        // Only interface 0 is used, whatever other interfaces the device has.
        UsbInterface usbInterface = usbDevice.getInterface(0);
        deviceEntity.setUsbInterface(usbInterface);
        Log.i(TAG, "✅ Obtain printer USB interface success, interface id: " + usbInterface.getId());

        // 遍历接口下所有端点，按方向分类
        for (int i = 0; i < deviceEntity.getUsbInterface().getEndpointCount(); i++) {
            // Each IN endpoint overwrites the previous one and every other endpoint is taken as
            // OUT, so the last of each direction wins. For example, endpoints OUT 0x01, IN 0x81
            // and IN 0x82 leave epBulkOut at 0x01 and epBulkIn at 0x82.
            UsbEndpoint usbEndpoint = deviceEntity.getUsbInterface().getEndpoint(i);
            // 0x80 为 IN 方向（设备→主机），其余视为 OUT 方向
            if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                deviceEntity.setEpBulkIn(usbEndpoint);
                Log.i(TAG, "✅ Allocate USB IN endpoint success, endpoint address: " + usbEndpoint.getAddress());
            } else {
                deviceEntity.setEpBulkOut(usbEndpoint);
                Log.i(TAG, "✅ Allocate USB OUT endpoint success, endpoint address: " + usbEndpoint.getAddress());
            }
        }
    }

    /**
     * 【核心方法】创建USB硬件底层连接
     */
    private boolean createDeviceConnection(DeviceEntity deviceEntity) {
        Log.i(TAG, "===== Start initialize printer USB hardware connection =====");
        // 先打开一次连接并立即关闭; openDevice gives null when the device can't be opened
        UsbDeviceConnection firstConnection = usbManager.openDevice(deviceEntity.getUsbDevice());
        if (firstConnection == null) return false;
        // Only the second connection is kept in the entity.
        firstConnection.close();
        // 创建全新设备连接
        deviceEntity.setUsbDeviceConnection(usbManager.openDevice(deviceEntity.getUsbDevice()));
        // A null second open returns false, which createPrinter reports as printFail.
        if (deviceEntity.getUsbDeviceConnection() == null) return false;
        Log.i(TAG, "✅ Printer USB connection init success, device name: " + deviceEntity.getUsbDevice().getProductName());
        return true;
    }

    /**
     * 【核心方法】声明硬件接口，打开通信通道（此步骤后才能传输打印数据）
     */
    private boolean openDeviceConnectionPassage(DeviceEntity deviceEntity) {
        Log.i(TAG, "===== Start claim USB interface and open communication passage =====");
        // true：强制声明接口，独占管理打印通道; a refused claim closes the connection it opened
        if (!deviceEntity.getUsbDeviceConnection().claimInterface(deviceEntity.getUsbInterface(), true)) {
            // Closing here keeps a refused claim from leaving the connection open, though the
            // entity still refers to the closed connection object.
            deviceEntity.getUsbDeviceConnection().close();
            return false;
        }
        Log.i(TAG, "✅ ✅ Printer communication passage open success, ready for data transmission");
        return true;
    }

    /**
     * 内部赋值USB管理器
     */
    private void setUsbManager(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    /**
     * 【核心方法】关闭打印机连接，释放硬件资源（收尾操作）
     */
    public void closeConnection(DeviceEntity deviceEntity) {
        // The interface is released before the connection is closed because releaseInterface works
        // through that connection. A null entity or connection lands in the catch and is only
        // logged, while any other exception propagates to the caller.
        try {
            Log.i(TAG, "===== Start close printer connection and release resources =====");
            // 释放接口占用
            deviceEntity.getUsbDeviceConnection().releaseInterface(deviceEntity.getUsbInterface());
            // 关闭USB连接
            deviceEntity.getUsbDeviceConnection().close();
            Log.i(TAG, "✅ ✅ Printer connection closed success, all USB resources released completely");
        } catch (NullPointerException e) {
            // 空指针防护（避免未初始化直接关闭）
            Log.e(TAG, "❌ Close printer connection failed, null pointer exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
