/*
 * Builds a database name by putting the static user id in front of the subclass's part name,
 * unless the instance turned that off in its constructor; for example id 12345 and part name
 * chat.db give 12345chat.db.
 */
package com.kwai.experience.combus.base;

import com.kwai.chat.components.mydao.db.DatabaseHelper;
import com.kwai.chat.components.mylogger.MyAssert;

//如果不同用户都有自己的一份该database，那么数据库的名称的前缀跟用户id相关
public abstract class UserIdAsDBNamePrefixDatabaseHelper extends DatabaseHelper {
  /**
   * Shared by all subclasses and -1 until setUserIdPrefix is called.
   */
  private static long sUserIdPrefix = -1L;
  protected boolean mUseIdAsDBNamePrefix = true;

  public static void setUserIdPrefix(long userId) {
    sUserIdPrefix = userId;
  }

  public static long getUserIdPrefix() {
    return sUserIdPrefix;
  }

  public UserIdAsDBNamePrefixDatabaseHelper() {
  }

  public UserIdAsDBNamePrefixDatabaseHelper(boolean useIdAsDBNamePrefix) {
    mUseIdAsDBNamePrefix = useIdAsDBNamePrefix;
  }

  public abstract String getPartDatabaseName();

  //如果是不同用户各自对应一份数据库文件，那么数据库名字则包含当前用户的id作为前缀
  @Override
  public final String getDatabaseName() {
    if (mUseIdAsDBNamePrefix) {
      // forceAssert is called when a prefixed name is asked for while the id is 0 or less.
      if (sUserIdPrefix <= 0) {
        MyAssert.forceAssert(false, "WTF! start access db but sUserIdPrefix <= 0!");
      }
      return sUserIdPrefix+getPartDatabaseName();
    } else {
      return getPartDatabaseName();
    }
  }
}
