/*
 * Runs a local hotspot session in both roles and reports every outcome to native code through
 * three native callbacks. The host calls CreateWifiAp, which switches station Wi‑Fi off, starts a
 * WPA2 hotspot through reflection and polls on a worker thread until it gets an address. The
 * joining side first calls discoverWifiAP, whose timer starts a scan every period and whose
 * receiver passes matching SSIDs up. It then calls connectWifiAP, which adds a network and polls
 * until the DHCP details are usable. Worker threads never call native code directly: they post to
 * two Handlers that make the callbacks. destroyWifiAP tears down the hotspot, receiver and timer.
 */
package com.bf.wifiap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.util.InetAddressUtils;

public class WiFiAPDiscovery {
    public static final String TAG = "LanToWar_WifiAP";

    public final static String SSID_NAME_SUFFIX = "_BF_";
    public final static String PRE_SHARED_KEY = "BF_LANTOWAR_2333";

    public static final int CREATE_WIFIAP_SUCCESS = 1;
    public static final int CREATE_WIFIAP_FAILE = -1;
    public static final int CONNECT_WIFIAP_SUCCESS = 2;
    public static final int CONNECT_WIFIAP_FAILE = -2;
    /**
     * Both wait limits are counted down by 200 ms per poll, so 20000 ms gives at most 100 polls.
     */
    public static int MAX_JOIN_WIFI_WAIT_TIMES = 20000;   //max time out, ms
    public static int MAX_CREATE_WIFI_WAIT_TIMES = 20000; //max time out, ms
    public static int MAX_SCAN_WIFIAP_TIME = 10000;        //scan loop period, ms

    //AP states; switched to the 10..14 range when the device reports values >= 10
    public static int WIFI_AP_STATE_UNKNOWN = -1;
    public static int WIFI_AP_STATE_DISABLING = 0;
    public static int WIFI_AP_STATE_DISABLED = 1;
    public static int WIFI_AP_STATE_ENABLING = 2;
    public static int WIFI_AP_STATE_ENABLED = 3;
    public static int WIFI_AP_STATE_FAILED = 4;

    private WifiManager mWifiManager = null;
    /**
     * Replaced by each scan-results broadcast; only the receiver reads it.
     */
    private List<ScanResult> wifiList;
    private WifiReceiver receiverWifi = null;
    private Context context = null;

    /**
     * Created by discoverWifiAP and cleared by destroyWifiAP; null means no scan loop is running.
     */
    private Timer timer = null;
    private TimerTask timeTask = null;

    public native void onCreateWifiApResult(boolean result, String msg);
    public native void onConnectWifiAPResult(boolean result, String msg);
    public native void onDiscoverWifiAPResult(Map<String, String> ssids);

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object, and the native callback runs there. A failure message carries no
     * "ip", so the callback gets the empty-string default.
     */
    private Handler CreateWifiApHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(  msg.what == CREATE_WIFIAP_SUCCESS){
                String ip = msg.getData().getString("ip", "192.168.43.1");
                onCreateWifiApResult(true, ip);
            }else if(msg.what == CREATE_WIFIAP_FAILE){
                String ip = msg.getData().getString("ip", "");
                onCreateWifiApResult(false, ip);
            }
        }
    };

    private Handler ConnectWifiAPHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(  msg.what == CONNECT_WIFIAP_SUCCESS){
                String ip = msg.getData().getString("ip", "192.168.43.1");
                onConnectWifiAPResult(true, ip);
            }else if(msg.what == CONNECT_WIFIAP_FAILE){
                String ip = msg.getData().getString("ip", "");
                onConnectWifiAPResult(false, ip);
            }
        }
    };

    /**
     * Caches the WifiManager; every other method uses it.
     */
    public  WiFiAPDiscovery(Context context){
        this.context = context;
        mWifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void onPause()
    {
    }

    public void onResume() {
    }

    /**
     * Runs on the context's main thread for each SCAN_RESULTS_AVAILABLE_ACTION broadcast while
     * registered by discoverWifiAP.
     */
    class WifiReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context c, Intent intent)
        {
            wifiList = mWifiManager.getScanResults();
            Map<String ,String> ssids = new HashMap<String, String>();
            for(ScanResult scanRt : wifiList){
                // Keyed by SSID, so several access points with the same name collapse into one
                // entry, each mapped to the same fixed key.
                if(scanRt.SSID.contains(SSID_NAME_SUFFIX)) {
                    ssids.put(scanRt.SSID, PRE_SHARED_KEY);
                    Log.i(TAG, scanRt.SSID + " " + PRE_SHARED_KEY);
                }
            }
            // Called even when nothing matched, so native code can receive an empty map.
            onDiscoverWifiAPResult(ssids);
        }
    }

    /**
     * Switches station mode to the opposite of the requested hotspot state, then calls the
     * reflected setWifiApEnabled with a fresh WPA_PSK config. A null or empty devicesName falls
     * back to Build.MODEL.
     */
    public boolean setWifiApEnabled(boolean enabled, String devicesName) { //must turn off STA mode
        if(enabled)
            mWifiManager.setWifiEnabled(false);
        else
            mWifiManager.setWifiEnabled(true);

        String modelName = Build.MODEL;
        if(devicesName != null && !devicesName.isEmpty()) {
            modelName = devicesName;
        }

        boolean bResult = false;
        try
        {
            WifiConfiguration wificonfig = new WifiConfiguration();
            // Math.random()*100 truncates to 0..99, so devicesName "Tab" gives something like
            // "Tab_BF_42"; the suffix is what WifiReceiver filters on.
            wificonfig.SSID = modelName +  SSID_NAME_SUFFIX + (int)(Math.random()*100);
            wificonfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wificonfig.preSharedKey = PRE_SHARED_KEY;

            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
            // Any exception, including a missing method or a failed cast, leaves bResult false.
            bResult =(Boolean) method.invoke(mWifiManager, new Object[] { wificonfig, enabled  });
        }
        catch (Exception e)
        {
        }
        return bResult;
    }

    /**
     * Reads the state through reflection and returns WIFI_AP_STATE_UNKNOWN (-1) if the call
     * throws.
     */
    public int getWifiApState() {
        int iResult = WIFI_AP_STATE_UNKNOWN;
        try
        {
            Method method = mWifiManager.getClass().getMethod("getWifiApState");
            iResult = (Integer) method.invoke(mWifiManager);
        }
        catch (Exception e)
        {
            return  iResult;
        }

        // The reassignment is static, so it applies to every instance and to all later
        // comparisons; it is never switched back.
        if(iResult >= 10) {
            WIFI_AP_STATE_DISABLING = 10;
            WIFI_AP_STATE_DISABLED = 11;
            WIFI_AP_STATE_ENABLING = 12;
            WIFI_AP_STATE_ENABLED = 13;
            WIFI_AP_STATE_FAILED = 14;
        }

        return iResult;
    }

    public String getLocalIpAddress() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    // Returns the first non-loopback IPv4 address in the hotspot's 192.168 range,
                    // whatever interface (mobile data, say) is listed before the hotspot's.
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())
                            && inetAddress.getHostAddress().startsWith("192.168."))
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }

        // Null when no interface has a matching address or enumeration throws SocketException.
        return null;
    }

    /**
     * A false return from setWifiApEnabled reports failure at once on the caller's thread.
     * Otherwise a worker thread polls the state every 200 ms and ends by posting exactly one
     * result message.
     */
    public void CreateWifiAp(final String SsidName){
        if(setWifiApEnabled(true, SsidName)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int waitTimes = MAX_CREATE_WIFI_WAIT_TIMES;
                    int APState = WIFI_AP_STATE_UNKNOWN;

                    while( waitTimes > 0 ){
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        waitTimes -= 200;

                        APState = getWifiApState();
                        // ENABLED with no 192.168 address yet keeps polling; the interface may not
                        // have its address.
                        if(APState == WIFI_AP_STATE_ENABLED){
                            String ip = getLocalIpAddress();
                            if( ip != null ){
                                if(ip.contains("192.168")){
                                    Message msg = new Message();
                                    msg.what = CREATE_WIFIAP_SUCCESS;
                                    msg.getData().putString("ip",ip);
                                    CreateWifiApHandler.sendMessage(msg);
                                    return;
                                }
                            }
                        }
                        else if( APState == WIFI_AP_STATE_FAILED || APState == WIFI_AP_STATE_UNKNOWN){
                            // UNKNOWN also covers a thrown reflection call, so a device without
                            // the method fails on the first poll.
                            Message msg = new Message();
                            msg.what = CREATE_WIFIAP_FAILE;
                            CreateWifiApHandler.sendMessage(msg);
                            return;
                        }
                    }
                    // Reached only when the wait ran out without a result.
                    if(waitTimes <= 0){
                        Message msg = new Message();
                        msg.what = CREATE_WIFIAP_FAILE;
                        CreateWifiApHandler.sendMessage(msg);
                    }
                }
            }).start();
        } else {
            // Bypasses the handler, so this callback runs on whatever thread called CreateWifiAp.
            onCreateWifiApResult( false, "");
        }
    }

    /**
     * Splits an int into bytes, high byte first: 0x0101A8C0 becomes {0x01, 0x01, 0xA8, 0xC0}.
     */
    public byte[] intToByteArray(int value) {
        final int size = 4;
        byte[] ret = new byte[size];
        for (int i = 0; i < size; i++)
            ret[i] = (byte)((value >>> ((ret.length - 1 - i) * 8)) & 0xFF);
        return ret;
    }

    public String FormatString(int address)
    {
        String returnstr="";
        byte[] bytes= intToByteArray(address);
        for (int i=bytes.length-1;i>=0;i--){
            returnstr += bytes[i] & 0x00FF;
            if (i>0) {
                returnstr += ".";
            }
        }

        return returnstr;
    }

    private boolean isWifiEnabled(){
        return mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED || mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING;
    }

    /**
     * True only when Wi‑Fi is connected, the current SSID matches, gateway and client address are
     * both non-zero, and the gateway answers within 100 ms.
     */
    private boolean checkJoinApWifiAvailable(String ssid){
        boolean result = false;

        //判断wifi是否连接
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);        //获取与Wifi连接info 实例
        boolean isWifiConnect = wifiNetwork.isConnected();                                                           //判断Wifi是否连接可用

        if(isWifiConnect) {
            //Wifi已连接，且是可用连接
            //获取当前wifi名称
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();                                            //获取当前wifi连接信息

            if(wifiInfo != null) {
                String currentWifiName = wifiInfo.getSSID();                                                             //获得SSID
                // getSSID can wrap the name in double quotes, so they are stripped before a
                // case-insensitive match.
                if (currentWifiName != null && ssid.equalsIgnoreCase(currentWifiName.replace("\"", ""))) {       //已经开启指定wifi
                    DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
                    String serverAddress = Formatter.formatIpAddress( dhcpInfo.gateway );
                    String clientIp = Formatter.formatIpAddress( dhcpInfo.ipAddress );

                    if(dhcpInfo != null && ipAddressValid(serverAddress) && ipAddressValid(clientIp) ){
                        boolean reachable=false;
                        try{
                            // Any exception from lookup or the probe counts as unreachable.
                            reachable = InetAddress.getByName(serverAddress).isReachable(100);
                        }catch(Exception e){
                        }
                        if( reachable ){
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    private boolean ipAddressValid(String ip){
        return ip!=null && !ip.equals("0.0.0.0");
    }

    /**
     * Builds a WPA/TKIP PSK config for the given SSID, enables it, and polls on a worker thread
     * for up to MAX_JOIN_WIFI_WAIT_TIMES. The outcome always reaches native code through
     * ConnectWifiAPHandler, even when enabling fails immediately.
     */
    public void connectWifiAP(final String ssid, String password){
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // WifiConfiguration expects quoted text for ASCII SSIDs and keys; without the quotes the
        // strings would be read as hex.
        wifiConfig.SSID = "\"" + ssid + "\"";

        //需要密码的场景
        wifiConfig.preSharedKey = "\"" + password + "\"";   //加引号是ASCII码

        //allowedAuthAlgorithms 有两个option:open 、shared ，open代表open system authentication，shared代表shared key authentication
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

        //allowedGroupCiphers 有三个option:wep40、wep104、tkip
        //关于WEP: A lower security WEP encryption with shared keys
        //wep40代表 WEP64 密钥长度 64bit 用户所配置的密钥为5个ASCII码
        //wep64代表 WEP128 密钥长度 128bit 用户所配置的密钥为13个ASCII码
        //TKIP 密钥长度 128bit

        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

        //allowKeyManagement 有三个option:wpa_eap、wpa_psk、none
        //wpa_eap代表是需要账号的加密方式，可以对接二级路由等
        //wpa_psk代表是WLAN加密方式，也最为普遍
        //none代表不需要密码的
        //wpa802.1x 基于 RADIUS 认证服务器对用户身份进行认证，密钥由服务器动态产生，用户无需输入密码
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        //allowPairwiseCipher
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP); //选择对应的加密方式

        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfig.status = WifiConfiguration.Status.ENABLED;

        //use primary wlan is the last connect ap
        mWifiManager.saveConfiguration();
        mWifiManager.reconnect();

        //use primary wlan force
        int networkId =  mWifiManager.addNetwork(wifiConfig);  //even have the same config
        // addNetwork returns -1 when it cannot add the config, and enableNetwork then returns
        // false, which takes the failure branch.
        if( mWifiManager.enableNetwork(networkId, true) ){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int waitTimes = MAX_JOIN_WIFI_WAIT_TIMES;
                    while( waitTimes > 0 ){
                        if(checkJoinApWifiAvailable(ssid)) {
                            DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
                            // The DHCP dns1 value, not the gateway, is reported as the host
                            // address; FormatString never returns null, so only the 192.168 test
                            // can reject it.
                            String serverAddress = FormatString( dhcpInfo.dns1 );
                            if( serverAddress != null ) {
                                if(serverAddress.contains("192.168")){
                                    Message msg = new Message();
                                    msg.what = CONNECT_WIFIAP_SUCCESS;
                                    msg.getData().putString("ip",serverAddress);
                                    ConnectWifiAPHandler.sendMessage(msg);
                                    // Breaking leaves waitTimes above zero, which suppresses the
                                    // timeout message below. Each pass can take longer than 200 ms
                                    // because of the 100 ms reachability probe.
                                    break;
                                }
                            }
                        }

                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        waitTimes -= 200;
                    }
                    if(waitTimes <= 0){
                        Message msg = new Message();
                        msg.what = CONNECT_WIFIAP_FAILE;
                        ConnectWifiAPHandler.sendMessage(msg);
                    }
                }
            }).start();
        } else{
            Message msg = new Message();
            msg.what = CONNECT_WIFIAP_FAILE;
            ConnectWifiAPHandler.sendMessage(msg);
        }
    }

    /**
     * Calls setWifiApEnabled(false, ...), which already re-enables station Wi‑Fi, then enables it
     * again directly.
     */
    public void destroyWifiAP(){
        setWifiApEnabled(false, "");
        mWifiManager.setWifiEnabled(true);
        // Discovery ends with the peer session; a later discoverWifiAP starts it again.
        if (null != receiverWifi) {
            context.unregisterReceiver(receiverWifi);
            receiverWifi = null;
        }
        if (null != timer) {
            // A cancelled Timer cannot schedule again, so both fields are cleared and
            // discoverWifiAP builds new ones.
            timer.cancel();
            timer = null;
            timeTask = null;
        }
    }

    /**
     * Forces station mode first, since scanning needs it. Each piece is then created only if its
     * field is null.
     */
    public void discoverWifiAP(){
        //enable Sta Mode
        if(!isWifiEnabled()) {
            setWifiApEnabled(false, "");
            mWifiManager.setWifiEnabled(true);
        }

        // Registration, timer and task are created once, so repeated calls do not stack scans.
        // destroyWifiAP unregisters them.
        if (null == receiverWifi)
        {
            receiverWifi =  new WifiReceiver();
            context.registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }

        if ( null == timer )
            timer = new Timer();

        if ( null == timeTask )
        {
            timeTask = new TimerTask() {
                @Override
                public void run() {
                    mWifiManager.startScan();
                }
            };
            // Zero delay starts a scan immediately, then one every MAX_SCAN_WIFIAP_TIME ms on the
            // Timer's own thread.
            timer.schedule(timeTask, 0, MAX_SCAN_WIFIAP_TIME);
        }
    }
}
