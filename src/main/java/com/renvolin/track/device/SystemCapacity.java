/*
 * Reports the device's total internal storage and total RAM as human-readable size strings,
 * choosing an API by SDK level. Storage comes from StatFs on the data directory as block size
 * times block count. RAM comes from the first line of /proc/meminfo below API 16, and from
 * ActivityManager.MemoryInfo otherwise.
 */
package com.renvolin.track.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 通过Android API获取设备系统存储、运行内存信息
 */
public class SystemCapacity {

	/**
	 * 获取系统存储空间
	 */
    public static String getTotalStorage(Context ctx) {  
        long tsize;
        StatFs stat = new StatFs(Environment.getDataDirectory()  
                .getPath());
        // Before API 18 only the int getters exist, so both are cast to long before multiplying;
        // 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, which would overflow int.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2)
        	tsize = (long)stat.getBlockSize()* (long)stat.getBlockCount();
        else
        	tsize = stat.getBlockSizeLong()* stat.getBlockCountLong();
        return Formatter.formatFileSize(ctx, tsize);  
    }

	/**
	 * 获取运行内存大小
	 */
	public static String  getTotalMemory(Context context) {
		long totalMemorySize = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // ram 相关的 API 是在 API 16 时引入的
			String path = "/proc/meminfo";
			String memTotal = null;
			try {
				FileReader fr = new FileReader(path);
				BufferedReader br = new BufferedReader(fr, 8192);
				// Takes the second whitespace-separated token of the first line. For a line such
				// as "MemTotal: 2048000 kB" that is "2048000".
				memTotal = br.readLine().split("\\s+")[1];
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the read failed, memTotal stays null and totalMemorySize stays 0, so a zero size
			// is formatted.
			if (memTotal != null) {
				// MemTotal 以 kB 为单位，乘以 1024 得到 formatFileSize 所需的字节数
				totalMemorySize = Long.parseLong(memTotal) * 1024;
			}

		} else {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(outInfo);
			totalMemorySize = outInfo.totalMem;
		}
		return Formatter.formatFileSize(context,totalMemorySize);
	}
}
