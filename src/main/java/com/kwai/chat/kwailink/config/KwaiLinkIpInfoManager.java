/*
 * Keeps the server-selection data for one country code: remote backup IPs, a backup host, a port
 * list, and per-network maps of the best and the last-used servers. Each field starts null and is
 * loaded lazily from a private SharedPreferences file, under keys suffixed with the country code.
 * Setters replace the in-memory value and write it straight back. setCountryCode and clearAll
 * reset every field, so the next getter reloads under the current country's keys. When nothing
 * remote is stored, the getters fall back to the injected default server info, and ports fall back
 * to a fixed list.
 */
package com.kwai.chat.kwailink.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kwai.chat.components.utils.StringUtils;
import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.debug.KwaiLinkLog;
import com.kwai.chat.kwailink.os.Device;
import com.kwai.chat.kwailink.session.OptimumServerData;
import com.kwai.chat.kwailink.session.RecentlyServerData;
import com.kwai.chat.kwailink.session.ServerProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KwaiLinkIpInfoManager {

  static final String PREF_IP_INFO_FILE_NAME = "kwailink_ip_info";

  /**
   * volatile is what makes the double-checked locking in getInstance publish a fully built object.
   */
  private static volatile KwaiLinkIpInfoManager sInstance;
  private static final String TAG = "LinkIpInfoMgr";

  // 远程拉取到的备份IP列表
  private List<ServerProfile> mRemoteBackupIPList;
  // 远程拉取到的备份HOST
  private ServerProfile mRemoteBackupHost;
  // 远程拉取到的端口配置
  private List<Integer> mRemotePortList;
  // 本地保存的各个网络的最优server
  private ConcurrentHashMap<String, OptimumServerData> mOptimumIPMap;
  // 上一次连接成功的IP，必须保存在本地，短期内重启也要有值
  private ConcurrentHashMap<String, RecentlyServerData> mRecentlyIPMap;
  /**
   * Supplies fallback ports, backup host and backup IPs whenever the remote or stored values are
   * missing or empty.
   */
  private KwaiLinkDefaultServerInfo mDefaultServerInfo = null;
  /**
   * Appended to every preferences key, so each country keeps separate stored data in the same
   * file.
   */
  private String mCountryCode;

  /**
   * Base keys; getPrefKeyWithCountryCode turns them into e.g. remote_ports_ID when the country
   * code is ID.
   */
  private static final String PREF_KEY_REMOTE_PORTS = "remote_ports";
  private static final String PREF_KEY_BACKUP_IP = "backup_ip";
  private static final String PREF_KEY_BACKUP_HOST = "backup_host";
  private static final String PREF_KEY_OPTIMUM_SERVERS = "opt_servers";
  private static final String PREF_KEY_RECENTLY_SERVERS = "recently_servers";

  /**
   * Null fields mean "not loaded yet"; every getter checks for null and loads from preferences on
   * first use.
   */
  private KwaiLinkIpInfoManager() {
    mRemoteBackupIPList = null;
    mRemoteBackupHost = null;
    mRemotePortList = null;

    mOptimumIPMap = null;
    mRecentlyIPMap = null;
  }

  public static KwaiLinkIpInfoManager getInstance() {
    if (sInstance == null) {
      synchronized (KwaiLinkIpInfoManager.class) {
        if (sInstance == null) {
          sInstance = new KwaiLinkIpInfoManager();
        }
      }
    }

    return sInstance;
  }

  /**
   * reset runs before the new code is set, so no cached data from the old country survives. The
   * old country's stored data stays in the file.
   */
  public synchronized void setCountryCode(String countryCode) {
    reset();
    mCountryCode = countryCode;
  }

  public boolean isSameCountryCode(String countryCode) {
    return StringUtils.getStringNotNull(countryCode).equals(StringUtils.getStringNotNull(mCountryCode));
  }

  public void setKwaiLinkDefaultServerInfo(KwaiLinkDefaultServerInfo defaultServerInfo) {
    mDefaultServerInfo = defaultServerInfo;
  }

  /**
   * Precedence is stored remote ports, then the default server info, then the fixed list. A failed
   * load caches an empty list, so preferences are not re-read until reset or setRemotePortList.
   * Example: a stored "[443,8080]" yields {443, 8080}.
   */
  public synchronized int[] getAvailablePortAry() {
    if (mRemotePortList == null) {
      mRemotePortList = loadRemotePorts(mCountryCode);
      if (mRemotePortList == null) {
        mRemotePortList = new ArrayList<Integer>();
      }
    }
    if (mRemotePortList != null && !mRemotePortList.isEmpty()) {
      int[] portArray = new int[mRemotePortList.size()];
      for (int i = 0; i < mRemotePortList.size(); i++) {
        portArray[i] = mRemotePortList.get(i).intValue();
      }
      return portArray;
    } else if (mDefaultServerInfo != null) {
      return mDefaultServerInfo.getPortArray();
    }
    return new int[]{443, 80, 14000};
  }

  /**
   * Reads only the cached remote host and never loads it from preferences. If getBackupHostServer
   * has not run yet, the default info decides. The comparison ignores case.
   */
  public synchronized boolean isBackupHost(String host) {
    if (mRemoteBackupHost == null || mRemoteBackupHost.getServerIP() == null) {
      if (mDefaultServerInfo != null) {
        return mDefaultServerInfo.isDefaultBackupHost(host);
      }
      return false;
    }
    return mRemoteBackupHost.getServerIP().equalsIgnoreCase(host);
  }

  /**
   * Returns an empty string rather than null when neither a remote nor a default host exists.
   */
  public String getBackupHost() {
    ServerProfile server = getBackupHostServer();
    if (server != null) {
      return server.getServerIP();
    } else {
      return "";
    }
  }

  /**
   * loadBackupHost never returns null, so after the first call the field stays non-null and is not
   * reloaded; isValid alone decides whether the default is used instead.
   */
  private synchronized ServerProfile getBackupHostServer() {
    if (mRemoteBackupHost == null) {
      mRemoteBackupHost = loadBackupHost(mCountryCode);
    }

    if (mRemoteBackupHost != null && mRemoteBackupHost.isValid()) {
      return mRemoteBackupHost;
    }

    if (mDefaultServerInfo != null) {
      return mDefaultServerInfo.getDefaultBackupHostServerProfile();
    }

    return null;
  }

  /**
   * Returns the entry for the current network key. It returns null when nothing is stored, the key
   * is empty, or loading throws. Every path out leaves mOptimumIPMap non-null, which
   * setOptimumServerList relies on before its put.
   */
  public synchronized OptimumServerData getOptimumServerList() {
    try {
      if (mOptimumIPMap == null) {
        mOptimumIPMap = loadOptimumServers(mCountryCode);
        if (mOptimumIPMap == null) {
          mOptimumIPMap = new ConcurrentHashMap<String, OptimumServerData>();
          return null;
        }
      }

      String key = Device.Network.getKey();
      KwaiLinkLog.v(TAG, "get optimum server list");

      if (!TextUtils.isEmpty(key)) {
        return mOptimumIPMap.get(key);
      }
    } catch (Throwable t) {
      // Keep the map non-null even after a failure, so a later put does not throw.
      if (mOptimumIPMap == null) {
        mOptimumIPMap = new ConcurrentHashMap<String, OptimumServerData>();
      }
    }
    return null;
  }

  /**
   * A null or empty list is ignored. The data object from the map is updated in place with the new
   * servers and timestamp. Then the whole map for this country is saved again.
   */
  public synchronized void setOptimumServerList(List<ServerProfile> serverList) {
    if (serverList == null || serverList.isEmpty()) {
      return;
    }

    // Besides fetching the current entry, this call guarantees mOptimumIPMap is loaded and
    // non-null before the put below.
    OptimumServerData data = getOptimumServerList();
    if (data == null) {
      data = new OptimumServerData();
    }

    data.setOptimumServers(serverList);
    data.setTimeStamp(System.currentTimeMillis());

    String key = Device.Network.getKey();
    if (!TextUtils.isEmpty(key)) {
      mOptimumIPMap.put(key, data);
      saveOptimumServerList(mOptimumIPMap, mCountryCode);
    } else {
      // With no network key, the new data is dropped and nothing is persisted.
      KwaiLinkLog.v(TAG, "set optimum server list, but key is null");
    }

  }

  /**
   * Same flow as getOptimumServerList, for the last-used server map; it also leaves mRecentlyIPMap
   * non-null on every path.
   */
  public synchronized RecentlyServerData getRecentlyServerList() {
    try {
      if (mRecentlyIPMap == null) {
        mRecentlyIPMap = loadRecentlyServers(mCountryCode);
        if (mRecentlyIPMap == null) {
          mRecentlyIPMap = new ConcurrentHashMap<String, RecentlyServerData>();
          return null;
        }
      }

      String key = Device.Network.getKey();
      KwaiLinkLog.v(TAG, "get recently server list");
      if (!TextUtils.isEmpty(key)) {
        return mRecentlyIPMap.get(key);
      }
    } catch (Throwable t) {
      if (mRecentlyIPMap == null) {
        mRecentlyIPMap = new ConcurrentHashMap<String, RecentlyServerData>();
      }
    }
    return null;
  }

  /**
   * Same flow as setOptimumServerList: this network's entry gets the server and a fresh timestamp,
   * then all networks are written back.
   */
  public synchronized void setRecentlyServer(ServerProfile server) {
    if (server == null) {
      return;
    }

    // Also guarantees mRecentlyIPMap is non-null before the put below.
    RecentlyServerData data = getRecentlyServerList();
    if (data == null) {
      data = new RecentlyServerData();
    }

    data.setRecentlyServer(server);
    data.setTimeStamp(System.currentTimeMillis());

    String key = Device.Network.getKey();
    if (!TextUtils.isEmpty(key)) {
      mRecentlyIPMap.put(key, data);
      saveRecentlyServer(mRecentlyIPMap, mCountryCode);
    } else {
      KwaiLinkLog.v(TAG, "set recently server list, but key is null");
    }

  }

  /**
   * A stored list that is null or empty gives way to the default list, and null comes back if
   * there is no default either. When the load returns null, the field stays null and preferences
   * are read again on the next call.
   */
  public synchronized List<ServerProfile> getBackupServerList() {
    if (mRemoteBackupIPList == null) {
      mRemoteBackupIPList = loadBackupIp(mCountryCode);
    }

    if ((mRemoteBackupIPList == null || mRemoteBackupIPList.isEmpty()) && mDefaultServerInfo != null) {
      return mDefaultServerInfo.getDefaultBackupIpServerProfileList();
    }

    return mRemoteBackupIPList;
  }

  /**
   * Null or empty input is ignored; a non-empty list is cached by reference and persisted.
   */
  public synchronized void setRemoteBackupServerList(List<ServerProfile> backupServers) {
    if (backupServers != null && !backupServers.isEmpty()) {
      mRemoteBackupIPList = backupServers;
      saveRemoteBackupIpList(mRemoteBackupIPList, mCountryCode);
    }
  }

  /**
   * Replaces the cached host even when it would fail isValid; getBackupHostServer then falls back
   * to the default.
   */
  public synchronized void setRemoteBackupHostServer(ServerProfile server) {
    if (server != null) {
      mRemoteBackupHost = server;
      saveRemoteBackupHost(mRemoteBackupHost, mCountryCode);
    }
  }

  /**
   * Null or empty input is ignored, so stored ports cannot be cleared this way, only through
   * clearAll.
   */
  public synchronized void setRemotePortList(List<Integer> portList) {
    if (portList == null || portList.isEmpty()) {
      return;
    }

    mRemotePortList = portList;
    saveRemotePortList(mRemotePortList, mCountryCode);

  }

  /**
   * Wipes the whole preferences file, for every country, then drops the caches; the current
   * country code is kept.
   */
  public synchronized void clearAll() {
    deleteAllSP();
    reset();
  }


  private synchronized void reset() {
    mRemoteBackupIPList = null;
    mRemoteBackupHost = null;
    mRemotePortList = null;
    mOptimumIPMap = null;
    mRecentlyIPMap = null;
  }

  /**
   * Stored as a JSON array of ints, e.g. [443, 80] becomes "[443,80]", which loadRemotePorts reads
   * back with getInt.
   */
  private static synchronized void saveRemotePortList(List<Integer> portList, String countryCode) {
    if (portList == null || portList.isEmpty()) {
      return;
    }

    JSONArray array = new JSONArray();
    for (Integer port : portList) {
      array.put(port.intValue());
    }

    putValue(getPrefKeyWithCountryCode(PREF_KEY_REMOTE_PORTS, countryCode),  array.toString());

  }


  /**
   * Each entry becomes {"key": networkKey, "value": data.toJSONString()}. The value is a nested
   * JSON string, matching the getString("value") in loadOptimumServers. Entries whose put throws
   * are skipped without logging.
   */
  private static synchronized void saveOptimumServerList(ConcurrentHashMap<String, OptimumServerData> optimumMap, String countryCode) {
    if (optimumMap == null) {
      return;
    }

    JSONArray array = new JSONArray();
    Iterator<Map.Entry<String, OptimumServerData>> iter = optimumMap.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, OptimumServerData> entry = iter.next();
      if (entry == null) {
        continue;
      }

      if (entry.getValue() != null && !TextUtils.isEmpty(entry.getKey())) {
        JSONObject obj = new JSONObject();
        try {
          obj.put("key", entry.getKey());
          obj.put("value", entry.getValue().toJSONString());
          array.put(obj);
        } catch (JSONException e) {

        }
      }
    }

    // Overwrites the whole stored array for this country, not just the entry that changed.
    putValue(getPrefKeyWithCountryCode(PREF_KEY_OPTIMUM_SERVERS, countryCode),  array.toString());

  }


  /**
   * Null elements are skipped; an empty or null list leaves the stored value untouched.
   */
  private static synchronized void saveRemoteBackupIpList(List<ServerProfile> serverList, String countryCode) {
    if (serverList == null || serverList.isEmpty()) {
      return;
    }

    JSONArray jsArray = new JSONArray();
    for (ServerProfile server : serverList) {
      if (server != null) {
        jsArray.put(server.toJSONObject());
      }
    }

    putValue(getPrefKeyWithCountryCode(PREF_KEY_BACKUP_IP, countryCode),  jsArray.toString());
  }

  /**
   * Stored as one JSON string, which loadBackupHost passes to the ServerProfile(String)
   * constructor.
   */
  private static synchronized void saveRemoteBackupHost(ServerProfile server, String countryCode) {
    if (server == null) {
      return;
    }

    putValue(getPrefKeyWithCountryCode(PREF_KEY_BACKUP_HOST, countryCode), server.toJSONString());
  }


  /**
   * Same key/value entry layout as saveOptimumServerList, for the last-used server map.
   */
  private static synchronized void saveRecentlyServer(ConcurrentHashMap<String, RecentlyServerData> recentMap, String countryCode) {
    if (recentMap == null) {
      return;
    }

    JSONArray array = new JSONArray();
    Iterator<Map.Entry<String, RecentlyServerData>> iter = recentMap.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, RecentlyServerData> entry = iter.next();
      if (entry == null) {
        continue;
      }

      if (entry.getValue() != null && !TextUtils.isEmpty(entry.getKey())) {
        JSONObject obj = new JSONObject();
        try {
          obj.put("key", entry.getKey());
          obj.put("value", entry.getValue().toJSONString());
          array.put(obj);
        } catch (JSONException e) {

        }
      }
    }

    putValue(getPrefKeyWithCountryCode(PREF_KEY_RECENTLY_SERVERS, countryCode),  array.toString());
  }

  /**
   * Returns null when nothing is stored, so the caller can tell that apart from an empty map. If
   * parsing throws partway, the entries read so far are kept. Entries with an empty key or value
   * are skipped.
   */
  private static ConcurrentHashMap<String, RecentlyServerData> loadRecentlyServers(String countryCode) {
    synchronized (KwaiLinkIpInfoManager.class) {
      ConcurrentHashMap<String, RecentlyServerData> recentlyMap = null;
      String recentlyServers = getValue(getPrefKeyWithCountryCode(PREF_KEY_RECENTLY_SERVERS, countryCode));
      try {
        if (!TextUtils.isEmpty(recentlyServers)) {
          recentlyMap = new ConcurrentHashMap<String, RecentlyServerData>();
          JSONArray array = new JSONArray(recentlyServers);
          for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            if (obj != null) {
              String key = obj.getString("key");
              String value = obj.getString("value");
              if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                recentlyMap.put(key, new RecentlyServerData(value));
              }
            }
          }
        }
      } catch (Throwable t) {
        KwaiLinkLog.e(TAG, "loadOptimumServers exception " + t.getMessage());
      }
      return recentlyMap;
    }
  }

  /**
   * Same parsing and failure rules as loadRecentlyServers, building OptimumServerData values.
   */
  private static ConcurrentHashMap<String, OptimumServerData> loadOptimumServers(String countryCode) {
    synchronized (KwaiLinkIpInfoManager.class) {
      ConcurrentHashMap<String, OptimumServerData> optimumMap = null;
      String optimumServers = getValue(getPrefKeyWithCountryCode(PREF_KEY_OPTIMUM_SERVERS, countryCode));
      try {
        if (!TextUtils.isEmpty(optimumServers)) {
          optimumMap = new ConcurrentHashMap<String, OptimumServerData>();
          JSONArray array = new JSONArray(optimumServers);
          for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            if (obj != null) {
              String key = obj.getString("key");
              String value = obj.getString("value");
              if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                optimumMap.put(key, new OptimumServerData(value));
              }
            }
          }
        }
      } catch (Throwable t) {
        KwaiLinkLog.e(TAG, "loadOptimumServers exception " + t.getMessage());
      }
      return optimumMap;
    }

  }

  /**
   * Never returns null: when nothing is stored or parsing throws, an empty ServerProfile comes
   * back instead.
   */
  private static synchronized ServerProfile loadBackupHost(String countryCode) {
    ServerProfile server = new ServerProfile();
    String backupHost = getValue(getPrefKeyWithCountryCode(PREF_KEY_BACKUP_HOST, countryCode));
    try {
      if (!TextUtils.isEmpty(backupHost)) {
        server = new ServerProfile(backupHost);
      }
    } catch (Throwable t) {
      KwaiLinkLog.e(TAG, "loadRemoteBackupHost exception " + t.getMessage());
    }

    return server;
  }

  /**
   * Returns null when nothing is stored. If parsing fails partway, the ports read before the
   * failure are kept.
   */
  private static List<Integer> loadRemotePorts(String countryCode) {
    synchronized (KwaiLinkIpInfoManager.class) {
      List<Integer> portList = null;
      String ports = getValue(getPrefKeyWithCountryCode(PREF_KEY_REMOTE_PORTS, countryCode));

      try {
        if (!TextUtils.isEmpty(ports)) {
          portList = new ArrayList<Integer>();
          JSONArray array = new JSONArray(ports);
          for (int i = 0; i < array.length(); i++) {
            portList.add(Integer.valueOf(array.getInt(i)));
          }
        }
      } catch (Throwable t) {
        KwaiLinkLog.e(TAG, "loadRemotePorts exception " + t.getMessage());
      }

      return portList;
    }
  }

  /**
   * Each array element is read as a string and parsed by ServerProfile(String); empty elements are
   * skipped, and null means nothing was stored.
   */
  private static List<ServerProfile> loadBackupIp(String countryCode) {
    synchronized (KwaiLinkIpInfoManager.class) {
      List<ServerProfile> backupIpList = null;
      String backupServers = getValue(getPrefKeyWithCountryCode(PREF_KEY_BACKUP_IP, countryCode));
      try {
        if (!TextUtils.isEmpty(backupServers)) {
          backupIpList = new ArrayList<ServerProfile>();
          JSONArray array = new JSONArray(backupServers);
          for (int i = 0; i < array.length(); i++) {
            String value = array.getString(i);
            if (!TextUtils.isEmpty(value)) {
              backupIpList.add(new ServerProfile(value));
            }
          }
        }
      } catch (Throwable t) {
        KwaiLinkLog.e(TAG, "loadBackupIp exception " + t.getMessage());
      }

      return backupIpList;
    }

  }

  /**
   * commit writes synchronously. A null context throws inside the try, so the value is only logged
   * and never written.
   */
  private static void putValue(String key, String value) {
    try {
      Context applicationContext = KwaiLinkGlobal.getContext();
      SharedPreferences sp = applicationContext.getSharedPreferences(PREF_IP_INFO_FILE_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.putString(key, value);
      editor.commit();
    } catch (Throwable t) {
      KwaiLinkLog.e(TAG, "putValue exception " + t.getMessage());
    }
  }

  /**
   * An empty string stands for both "absent" and "failed", and every loader treats it as nothing
   * stored.
   */
  private static String getValue(String key) {
    KwaiLinkLog.i(TAG, "getValue key=" + key);
    try {
      Context applicationContext = KwaiLinkGlobal.getContext();
      SharedPreferences sp = applicationContext.getSharedPreferences(PREF_IP_INFO_FILE_NAME, Context.MODE_PRIVATE);
      return sp.getString(key, "");
    } catch (Throwable t) {
      KwaiLinkLog.e(TAG, "getValue exception " + t.getMessage());
    }
    return "";
  }


  /**
   * Clears every key in the file, including other countries' data.
   */
  private static void deleteAllSP() {
    KwaiLinkLog.i(TAG, "deleteAllSP");
    try {
      Context applicationContext = KwaiLinkGlobal.getContext();
      applicationContext.getSharedPreferences(PREF_IP_INFO_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    } catch (Throwable t) {
      KwaiLinkLog.e(TAG, "deleteAllSP exception " + t.getMessage());
    }
  }

  /**
   * An empty or null country code leaves the base key unchanged, e.g. "backup_ip".
   */
  private static String getPrefKeyWithCountryCode(String key, String countryCode) {
    if (!TextUtils.isEmpty(countryCode)) {
      return key + "_" + countryCode;
    } else {
      return key;
    }
  }

}
