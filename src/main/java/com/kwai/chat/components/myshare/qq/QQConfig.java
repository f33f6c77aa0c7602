/*
 * Share image cache location: a share/ folder under /sdcard/ holding one fixed file name.
 */
package com.kwai.chat.components.myshare.qq;

public class QQConfig {
    //分享图片缓存目录
    public static final String FILE_ROOT = "/sdcard/";
    public static final String QQ_SHARE_DIR = FILE_ROOT + "share/";
    public static final String QQ_SHARE_NAME = "qq.png";
}
