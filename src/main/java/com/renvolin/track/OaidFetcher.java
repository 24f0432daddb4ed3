/*
 * Fetches OAID, VAID and AAID from the identifier library and hands them to an IdsCallback.
 * initMiit picks the library entry point by Android version, starts it and logs the return code.
 * The library then calls OnSupport, which forwards the three IDs with canSupport as the validity
 * flag, and skips the callback when no IdSupplier arrives.
 */
package com.renvolin.track;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import lib.util.Logger;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class OaidFetcher implements IIdentifierListener {
    /**
     * Non-static inner class, so each result belongs to an OaidFetcher instance; the IDs are
     * passed through even when valid is false.
     */
    public class IdsResult {
        public boolean valid;
        public String oaid;
        public String vaid;
        public String aaid;

        public IdsResult(boolean valid, String oaid, String vaid, String aaid) {
            this.valid = valid;
            this.oaid = oaid;
            this.vaid = vaid;
            this.aaid = aaid;
        }
    }

    private IdsCallback listener;

    public OaidFetcher(IdsCallback listener) {
        this.listener = listener;
    }

    /**
     * Used above API 27; the arguments are passed to the helper unchanged, with this fetcher as
     * the listener.
     */
    private int initWithHelper(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private int initWithSdk(Context context) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(context, this);
    }

    @Override
    public void OnSupport(boolean canSupport, IdSupplier idSupplier) {
        if (idSupplier != null) {
            String oaid = idSupplier.getOAID();
            String vaid = idSupplier.getVAID();
            String aaid = idSupplier.getAAID();
            if (this.listener != null) {
                this.listener.onIdsAvailable(new IdsResult(canSupport, oaid, vaid, aaid));
            }
        }
    }

    /**
     * Returns false for the five listed codes and true for any other. This includes 1008614, whose
     * log says the result comes later through the callback, so false does not mean that OnSupport
     * will never run.
     */
    public boolean initMiit(Context context) {
        long start = System.currentTimeMillis();
        int errCode;
        // Example: API 27 goes through MdidSdk directly, while API 28 goes through MdidSdkHelper.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            errCode = this.initWithSdk(context);
        } else {
            errCode = this.initWithHelper(context);
        }
        Logger.debug("Miit SDK init 耗时: " + (System.currentTimeMillis() - start) + " ms");
        Logger.debug("return value: " + errCode);
        if (errCode == 1008611) {
            Logger.debug("Miit SDK init falied: 不支持的设备厂商");
        } else if (errCode == 1008612) {
            Logger.debug("Miit SDK init falied: 不支持的设备");
        } else if (errCode == 1008613) {
            Logger.debug("Miit SDK init falied: 加载配置文件出错");
        } else if (errCode == 1008614) {
            Logger.debug("Miit SDK init log: 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (errCode == 1008615) {
            Logger.debug("Miit SDK init falied: 反射调用出错");
        } else {
            return true;
        }
        return false;
    }

    public interface IdsCallback {
        void onIdsAvailable(@NonNull IdsResult result);
    }
}
