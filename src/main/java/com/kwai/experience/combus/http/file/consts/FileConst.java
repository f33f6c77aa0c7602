/*
 * Holds the sid prefix from which FileUploader builds its service-token cookie name.
 */
package com.kwai.experience.combus.http.file.consts;

public class FileConst {

    public static final String FILE_SID = "im.file";  //文件上传接口 sid
}
