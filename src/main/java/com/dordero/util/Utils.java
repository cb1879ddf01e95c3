/*
 * Static helpers used across the app. They cover a double-click guard with a process-wide
 * timestamp, recursive file deletion, and network checks through ConnectivityManager. They also
 * read storage size through StatFs, format sizes, probe for SD-card mount points, and return
 * device information as JSON. getSDSpaceInfo ties the storage helpers together: it calls
 * getFreeSpace and getTotalSpace and formats both through toSDSpace.
 */
package com.dordero.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Time of the last accepted click, shared by every caller. It starts at 0, so the first call
     * is accepted.
     */
    private static long lastClickTime;
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime;   
        // The timestamp moves only when a click is accepted, so taps are measured against the last
        // accepted one. With an accepted click at 1000 ms, a tap at 1300 returns true and leaves
        // 1000 stored, and a tap at 1600 returns false and stores 1600. A zero or negative gap
        // counts as not fast.
        if ( 0 < timeD && timeD < 500) {   
            return true;   
        }
        lastClickTime = time;
        return false;
    }
    
    public static void delete(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            String[] list = file.list();
            // Depth-first: files are removed and subdirectories recursed into before the directory
            // itself is deleted, because File.delete fails on a non-empty directory. Delete
            // results are not checked.
            for (int i = 0; i < list.length; i++) {
                File temp;
                // Avoids a doubled separator when the caller's path already ends with one.
                if (path.endsWith(File.separator)) {
                    temp = new File(path + list[i]);
                } else {
                    temp = new File(path + File.separator + list[i]);
                }
                if (temp.isFile()) {
                    temp.delete();
                } else if (temp.isDirectory()) {
                    delete(temp.getAbsolutePath());
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }
    
    public static boolean isNetConnected(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // Requires both isConnected and the CONNECTED state. Any exception, including a
                // null context, yields false.
                if (info != null && info.isConnected()
                        && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }
    
    public static boolean isWifiConnected(final Context context) {
        // getNetworkState returns null when the device has no network of that type, and null never
        // equals CONNECTED, so the answer is false.
        return getNetworkState(context, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED;
    }
    
    private static NetworkInfo.State getNetworkState(final Context context, int networkType) {
        ConnectivityManager cm 
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(networkType);
        return info == null ? null : info.getState();
    }
    
    /**
     * 将存储空间转换为b、kb、m、g显示形式
     */
    public static String toSDSpace(long bytes) {
        String retInfo = "";
        // Each step divides by 1024 and falls through to the next unit at 100 or above. 99 gives
        // "99b", and 100 gives "0Kb".
        if (bytes < 100) {
            retInfo = String.valueOf(Long.toString(bytes)) + "b";
        } else {
            // Integer division happens before the widening to double, so the fraction is lost:
            // 1536 bytes gives 1, shown as "1Kb".
            double bytes1 = bytes / 1024;
            if (bytes1 < 100) {
                retInfo = String.valueOf(Integer.toString((int) (bytes1))) + "Kb";
            }else{
                bytes1 = bytes1 / 1024;
                if (bytes1 < 100) {
                    retInfo = String.valueOf(Integer.toString((int) (bytes1))) + "MB";
                } else {
                    bytes1 = bytes1 / 1024;
                    // The GB step always shows two decimals, with the default locale's separators:
                    // 209715200 bytes gives 200 MB, then 0.1953 GB, shown as "0.20GB".
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(2);
                    df.setMinimumFractionDigits(2);
                    retInfo = String.valueOf(df.format(bytes1)) + "GB";
                }
            }
        }
        return retInfo;
    }
    
    
    // 获取某根目录下的可用大小
    public static long getFreeSpace(String path) {
        StatFs stat = new StatFs(path);
        // The block size is widened to long before the multiply, so large volumes do not overflow
        // int.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long freeSpace = (blockSize * availableBlocks);
        return freeSpace;
    }

    public static String getSDSpaceInfo(String path) {
        File f = new File(path);
        String name = f.getName();
        // A root path such as "/" has an empty name and returns "" without querying StatFs.
        if (name == null || name.length() == 0) {
            return "";
        }
        long freespace = Utils.getFreeSpace(path);
        long totalspace = Utils.getTotalSpace(path);
        return name + "\n可用空间" + Utils.toSDSpace(freespace) + "\n总容量:"
                + Utils.toSDSpace(totalspace);
    }
    
    /**
     * 扫描所有的Sd info
     */
    public static ArrayList<String> scanAllMaybeSD(boolean isForpic) {
        // Probes /storage/, then /mnt/, then /, moving to the next location only while nothing has
        // been found. A child qualifies if it is a directory whose name contains "sd" or "Sd".
        ArrayList<String> allSD = new ArrayList<String>();
        File fileold;
        File files[];
        
        fileold = new File("/storage/");
        try {
            files = fileold.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    String fName = files[i].getName();
                    if (fName.contains("Sd") || fName.contains("sd")) {
                        if (files[i].isDirectory()) {
                            if (isForpic) {
                                allSD.add(files[i].getPath());
                            } else {
                                // For non-picture use, a volume must exceed 1024*1024*1000 =
                                // 1,048,576,000 bytes. This int product fits below 2^31.
                                if (getTotalSpace(files[i].getPath()) > 1024 * 1024 * 1000) 
                                    allSD.add(files[i].getPath());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        if (allSD.size() < 1) {
            fileold = new File("/mnt/");
            try {
                files = fileold.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        String fName = files[i].getName();
                        if (fName.contains("Sd") || fName.contains("sd")) {
                            if (files[i].isDirectory()) {
                                if (isForpic) {
                                    allSD.add(files[i].getPath());
                                } else {
                                    // The /mnt/ stage uses a lower threshold of 1024*1024*500
                                    // bytes.
                                    if (getTotalSpace(files[i].getPath()) > 1024 * 1024 * 500) {
                                        allSD.add(files[i].getPath());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (allSD.size() < 1) {
            fileold = new File("/");
            try {
                files = fileold.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        String fName = files[i].getName();
                        if (fName.contains("Sd") || fName.contains("sd")) {
                            if (files[i].isDirectory()) {
                                if (isForpic) {
                                    allSD.add(files[i].getPath());
                                } else {
                                    if (getTotalSpace(files[i].getPath()) > 1024 * 1024 * 1000) {
                                        allSD.add(files[i].getPath());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return allSD;
    }
    
    //获取某根目录下的总大小
    public static long getTotalSpace(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // The same block arithmetic as getFreeSpace, but over all blocks, not just the available
        // ones.
        long totalSpace = (blockSize * totalBlocks);
        return totalSpace;
    }
    
    /**
     * 获取设备信息
     */
    public static String getDeviceInfo(){
        String model = android.os.Build.MODEL; // 手机型号
        int sdk = android.os.Build.VERSION.SDK_INT; // SDK版本
        String ver = android.os.Build.VERSION.RELEASE; // 版本发布号
        String brand = android.os.Build.BRAND; // 品牌
        String manu = android.os.Build.MANUFACTURER;
        // Collects the Build fields under the keys model, sdk, ver, brand and manu. On a
        // JSONException the stack trace is printed and the keys added so far are still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("model", model);
            json.put("sdk", sdk);
            json.put("ver", ver);
            json.put("brand", brand);
            json.put("manu", manu);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
