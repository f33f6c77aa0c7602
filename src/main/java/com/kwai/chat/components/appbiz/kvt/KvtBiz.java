/*
 * Static helpers over the single KvtDao that KvtManager hands out, for key-value rows grouped by
 * an int type. Reads query by type, or by type plus key, and return the result as a list, map,
 * single row or value. Writes go through bulkInsertKvt, and deletes build criteria with
 * placeholder arguments. Each overload without notifyChange passes false, so no
 * DatabaseChangedEvent is posted unless a caller asks for one. The first DAO lookup asserts that
 * KvtManager.init has run.
 */
package com.kwai.chat.components.appbiz.kvt;

import com.kwai.chat.components.mydao.DaoImpl;
import com.kwai.chat.components.mydao.db.DBUtils;
import com.kwai.chat.components.mydao.event.DatabaseChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对 KvtManager 里的一些操作的封装
 */
public class KvtBiz {

    public static int getColumnIndex(String colName) {
        KvtDao dao = KvtManager.getKvtDaoInstance();
        // Used by KvtDataObj's Cursor constructor to find each column, so it also needs the DAO
        // instance.
        return dao.getDatabaseHelper().getColumnIndex(colName);
    }

    /**
     * 给出的数据库变更事件是否是关联的
     */
    public static boolean isRelatedDatabaseChangedEvent(DatabaseChangedEvent event) {
        return KvtManager.getKvtDaoInstance().isRelatedDatabaseChangedEvent(event);
    }

    /**
     * 取得某种类型的 kvt 数据列表
     */
    public static List<KvtDataObj> getKvtByType(int type) {
        KvtDao dao = KvtManager.getKvtDaoInstance();
        // The type fills the single ? of CRITERIA_TYPE as a string argument.
        return dao.queryList(KvtDao.CRITERIA_TYPE,
                new String[] { String.valueOf(type) }, null, null, null, null);
    }

    /**
     * 取得某种类型的 kvt 数据 Map 集合
     */
    public static Map<String, KvtDataObj> getKvtMapByType(int type) {
        List<KvtDataObj> dataObjList = KvtBiz.getKvtByType(type);
        // Returns null, not an empty map, when the type has no rows.
        if (dataObjList == null || dataObjList.isEmpty()) {
            return null;
        }
        // Sized at 1.5 times the row count, so n rows stay under the default 0.75 load factor
        // without a resize. A later row with an equal key replaces an earlier one.
        Map<String, KvtDataObj> resultMap = new HashMap<String, KvtDataObj>((int) (dataObjList.size() * 1.5));
        for (int i = 0; i < dataObjList.size(); i++) {
            resultMap.put(dataObjList.get(i).getKey(), dataObjList.get(i));
        }
        return resultMap;
    }

    /**
     * 取得某种类型下的某个 kvt 数据
     */
    public static KvtDataObj getKvt(int type, String key) {
        KvtDao dao = KvtManager.getKvtDaoInstance();
        // Arguments follow the ? order in CRITERIA_TYPE_AND_KEY: type first, then key. Only the
        // first row is returned if several match.
        List<KvtDataObj> result = dao.queryList(KvtDao.CRITERIA_TYPE_AND_KEY,
                new String[] { String.valueOf(type), key }, null, null, null, null);
        if (result == null || result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    /**
     * 取得某种类型下的某个 kvt 数据的 value
     */
    public static String getValue(int type, String key) {
        KvtDataObj dataObj = KvtBiz.getKvt(type, key);
        if (dataObj != null) {
            return dataObj.getValue();
        }
        return null;
    }

    /**
     * 某种类型下，检查某个 key 是否存在
     */
    public static boolean isKeyExist(int type, String key) {
        return KvtBiz.getKvt(type, key) != null;
    }

    /**
     * 更新某种类型下的某个 kvt 数据的 value，若不存在则新增
     */
    public static boolean updateValue(int type, String key, String value) {
        KvtDataObj dataObj = new KvtDataObj(key, value, type);
        // Success means the insert count is above zero; this overload is the notifyChange=false
        // form.
        return KvtBiz.insertKvt(dataObj, false) > 0;
    }

    /**
     * 更新某种类型下的某个 kvt 数据的 value，若不存在则新增
     */
    public static boolean updateValue(int type, String key, String value, boolean notifyChange) {
        KvtDataObj dataObj = new KvtDataObj(key, value, type);
        return KvtBiz.insertKvt(dataObj, notifyChange) > 0;
    }

    /**
     * 删掉某种类型下的所有 kvt 数据
     */
    public static boolean deleteKvtByType(int type) {
        return deleteKvtByType(type, false);
    }

    /**
     * 删掉某种类型下的所有 kvt 数据
     */
    public static boolean deleteKvtByType(int type, boolean notifyChange) {
        KvtDao dao = KvtManager.getKvtDaoInstance();
        return (dao.delete(KvtDao.CRITERIA_TYPE, new String[] { String.valueOf(type) }, notifyChange) > 0);
    }

    /**
     * 删掉某种类型下的某个 kvt 数据
     */
    public static boolean deleteKvt(int type, String key) {
        return deleteKvt(type, key, false);
    }

    /**
     * 删掉某种类型下的某个 kvt 数据
     */
    public static boolean deleteKvt(int type, String key, boolean notifyChange) {
        KvtDao dao = KvtManager.getKvtDaoInstance();
        return (dao.delete(KvtDao.CRITERIA_TYPE_AND_KEY, new String[] { String.valueOf(type), key }, notifyChange) > 0);
    }

    /**
     * 删掉某种类型下的某批 kvt 数据
     */
    public static boolean deleteKvt(int type, List<String> keyList) {
        return deleteKvt(type, keyList, false);
    }

    /**
     * 删掉某种类型下的某批 kvt 数据
     */
    public static boolean deleteKvt(int type, List<String> keyList, boolean notifyChange) {
        // A null or empty key list deletes nothing and returns false without touching the
        // database.
        if (keyList == null || keyList.isEmpty()) {
            return false;
        }
        // Example: type 3 with keys a and b gives "type=3 AND " followed by the IN clause on the
        // key column sized for two placeholders. The type is inlined as a number and only the keys
        // are bound, so the arguments carry exactly keyList.size() entries.
        String criteria = DBUtils.getInClauseWithPlaceholders(KvtDatabaseHelper.COLUMN_KEY, keyList.size());
        StringBuilder builder =
                new StringBuilder(criteria.length() + 20).append(KvtDatabaseHelper.COLUMN_TYPE).append("=")
                        .append(type).append(" AND ").append(criteria);
        // Allocated at the list's size so that toArray fills this array rather than making a new
        // one.
        String[] params = new String[keyList.size()];
        return (KvtManager.getKvtDaoInstance().delete(builder.toString(), keyList.toArray(params), notifyChange) > 0);
    }

    /**
     * 新增多个 kvt 数据
     */
    public static int bulkInsertKvt(List<KvtDataObj> dataObjList) {
        return bulkInsertKvt(dataObjList, false);
    }

    /**
     * 新增多个 kvt 数据
     */
    public static int bulkInsertKvt(List<KvtDataObj> dataObjList, boolean notifyChange) {
        DaoImpl dao = KvtManager.getKvtDaoInstance();
        return dao.bulkInsert(dataObjList, notifyChange);
    }

    /**
     * 新增单个 kvt 数据
     */
    public static int insertKvt(KvtDataObj dataObj) {
        return insertKvt(dataObj, false);
    }

    /**
     * 新增单个 kvt 数据
     */
    public static int insertKvt(KvtDataObj dataObj, boolean notifyChange) {
        // A null object inserts nothing and returns 0. Otherwise it is wrapped in a one-element
        // list and counted like a bulk insert.
        if (dataObj != null) {
            List<KvtDataObj> objList = new ArrayList<KvtDataObj>();
            objList.add(dataObj);
            return bulkInsertKvt(objList, notifyChange);
        }
        return 0;
    }
}
