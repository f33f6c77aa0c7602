/*
 * Keeps the selected server environment (production, development or testing) and its server IP,
 * caching both in static fields and persisting them in default preferences. The getters load
 * lazily. The type comes from preferences on first use and defaults to production. The IP comes
 * from memory, then from preferences, then from the first entry of the matching built-in list.
 * Those values drive getKwaiLinkDefaultServerInfo and getServerAddress, while
 * switchServerEnvironment writes new values and posts ServerEnvironmentChangeEvent.
 */
package com.kwai.experience.combus.debug;

import android.text.TextUtils;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.utils.PreferenceUtils;
import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.experience.combus.debug.event.ServerEnvironmentChangeEvent;

/**
 * 环境设置管理类
 * 用于设置测试服，内网服，用户请勿使用
 */
public class ServerEnvironmentManager {
    final static String PREF_KEY_SERVER_ENVIRONMENT_TYPE = "pref_key_server_environment_type";
    final static String PREF_KEY_SERVER_ENVIRONMENT_IP = "pref_key_server_environment_ip";

    /**
     * 测试环境使用的服务器列表
     */
    private static
    CharSequence[] sTestEnvironmentIpArray = {"10.50.2.16", "10.50.2.17"};

    /**
     * 开发环境使用的服务器列表
     */
    private static
    CharSequence[] sDevelopmentIpArray = {"172.18.192.6", "172.18.192.7", "172.18.192.8"};

    /**
     * -1 means not loaded yet; the first getServerEnvironmentType replaces it with the stored
     * value or production.
     */
    private static int sServerEnvironmentType = -1;
    /**
     * Empty means unresolved; getServerEnvironmentIp fills it lazily.
     */
    private static String sServerEnvironmentIp = "";


    public static int getServerEnvironmentType() {
        if (sServerEnvironmentType == -1) {
            sServerEnvironmentType = PreferenceUtils.getDefaultInt(GlobalData.app(), PREF_KEY_SERVER_ENVIRONMENT_TYPE, ServerEnvironmentTypeEnum.ENVIRONMENT_TYPE_PRODUCTION);
            return sServerEnvironmentType;
        } else {
            return sServerEnvironmentType;
        }
    }

    /**
     * Only the testing type counts here; development returns false.
     */
    public static boolean isGeneralizedStaging() {
        return isTestingEnvironment();
    }

    public static boolean isProductionEnvironment() {
        return ServerEnvironmentTypeEnum.isProductionEnvironment(getServerEnvironmentType());
    }

    public static boolean isDevelopmentEnvironment() {
        return ServerEnvironmentTypeEnum.isDevelopmentEnvironment(getServerEnvironmentType());
    }

    public static boolean isTestingEnvironment() {
        return ServerEnvironmentTypeEnum.isTestingEnvironment(getServerEnvironmentType());
    }

    /**
     * Builds fresh info on each call. Testing and development share the environment IP and one
     * port set, while production uses a fixed list of four backup IPs, a backup host and another
     * port set.
     */
    public static KwaiLinkDefaultServerInfo getKwaiLinkDefaultServerInfo() {
        KwaiLinkDefaultServerInfo kwaiLinkDefaultServerInfo = new KwaiLinkDefaultServerInfo();
        if (isTestingEnvironment()) {
            kwaiLinkDefaultServerInfo.addDefaultBackupIp(ServerEnvironmentManager.getServerEnvironmentIp())
                    .setPortArray(new int[]{6443, 6080, 13322});
        } else if (isDevelopmentEnvironment()) {
            kwaiLinkDefaultServerInfo.addDefaultBackupIp(ServerEnvironmentManager.getServerEnvironmentIp())
                    .setPortArray(new int[]{6443, 6080, 13322});
        } else {
            kwaiLinkDefaultServerInfo
                    .addDefaultBackupIp("203.0.113.1")
                    .addDefaultBackupIp("203.0.113.2")
                    .addDefaultBackupIp("203.0.113.3")
                    .addDefaultBackupIp("203.0.113.4")
                    .setDefaultBackupHost("link.example")//线上host
                    .setPortArray(new int[]{443, 80, 14000});
        }
        return kwaiLinkDefaultServerInfo;
    }

    /**
     * Where a server address that the code names points. Production keeps the address as written.
     * In the development and testing environments its host, an IP or a name, becomes the
     * environment IP and https becomes http (these environments serve plain http); scheme, port
     * and path stay otherwise. With the IP 127.0.0.1, "http://10.60.255.16:9300" gives
     * "http://127.0.0.1:9300", "https://id.example/" gives "http://127.0.0.1/" and a bare host
     * gives the IP.
     */
    public static String getServerAddress(String address) {
        // Null or empty addresses, and every address in production, pass through unchanged.
        if (TextUtils.isEmpty(address) || isProductionEnvironment()) {
            return address;
        }
        String ip = getServerEnvironmentIp();
        int schemeEnd = address.indexOf("://");
        // With no scheme, the whole address is taken as a host and replaced by the IP.
        if (schemeEnd < 0) {
            return ip;
        }
        int hostEnd = schemeEnd + 3;
        while (hostEnd < address.length() && ":/?#".indexOf(address.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        String scheme = address.substring(0, schemeEnd);
        // Only the exact lowercase scheme "https" is rewritten; any other scheme is kept.
        return ("https".equals(scheme) ? "http" : scheme) + "://" + ip + address.substring(hostEnd);
    }

    /**
     * Switches the server environment, as the X panel offers: stores the type and, when one is
     * given, the IP (an empty IP keeps the stored one), then posts ServerEnvironmentChangeEvent so
     * that the long connection reconnects to it.
     */
    public static void switchServerEnvironment(@ServerEnvironmentTypeEnum.SET int type, String ip) {
        setServerEnvironmentType(type);
        if (!TextUtils.isEmpty(ip)) {
            setServerEnvironmentIp(type, ip);
        }
        // The event is posted even when an invalid type left both stored values unchanged.
        EventBusProxy.post(new ServerEnvironmentChangeEvent());
    }

    private static void setServerEnvironmentType(@ServerEnvironmentTypeEnum.SET int type) {
        // Out-of-range types are ignored, leaving both the cache and the preferences as they were.
        if (isValidServerEnvironmentType(type)) {
            sServerEnvironmentType = type;
            PreferenceUtils.setDefaultInt(GlobalData.app(), PREF_KEY_SERVER_ENVIRONMENT_TYPE, type);
        }
    }

    private static void setServerEnvironmentIp(@ServerEnvironmentTypeEnum.SET int type, String ip) {
        if (isValidServerEnvironmentType(type)) {
            sServerEnvironmentIp = ip;
            // One preference key holds the IP for both non-production types.
            PreferenceUtils.setDefaultString(GlobalData.app(), PREF_KEY_SERVER_ENVIRONMENT_IP, ip);
        }
    }

    public static String getServerEnvironmentIp() {
        if (sServerEnvironmentType == -1) {
            getServerEnvironmentType();
        }

        // Production never reads the stored IP; it keeps whatever is cached, which is normally
        // empty.
        if (TextUtils.isEmpty(sServerEnvironmentIp) && !isProductionEnvironment()) {
            sServerEnvironmentIp = PreferenceUtils.getDefaultString(GlobalData.app(), PREF_KEY_SERVER_ENVIRONMENT_IP, "");
        }

        // With nothing stored, development and testing fall back to the first IP of their list,
        // while production stays empty.
        if (TextUtils.isEmpty(sServerEnvironmentIp)) {
            if (isDevelopmentEnvironment()) {
                sServerEnvironmentIp = getDevelopmentIpArray()[0].toString();
            } else if (isTestingEnvironment()) {
                sServerEnvironmentIp = getTestEnvironmentIpArray()[0].toString();
            }
        }


        return sServerEnvironmentIp;
    }

    /**
     * Returns the static array itself, so writes by callers change the fallback list.
     */
    public static
    CharSequence[] getTestEnvironmentIpArray() {
        return sTestEnvironmentIpArray;
    }

    public static
    CharSequence[] getDevelopmentIpArray() {
        return sDevelopmentIpArray;
    }

    /**
     * 是否是有效ServerEnvironmentType
     *
     * @param environmentType 环境类型
     * @return 是否是有效的value
     */
    private static boolean isValidServerEnvironmentType(@ServerEnvironmentTypeEnum.SET int environmentType) {
        // Accepts 0 through 2, the production-to-testing range, which covers exactly the three
        // declared types.
        return environmentType >= ServerEnvironmentTypeEnum.ENVIRONMENT_TYPE_PRODUCTION && environmentType <= ServerEnvironmentTypeEnum.ENVIRONMENT_TYPE_TESTING;
    }

}
