package com.kwai.experience.combus.http.file.retrofit.api;

import com.kwai.experience.combus.http.file.retrofit.response.FileUri;
import com.kwai.experience.combus.profile.oldversion.response.BaseCodeResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface FileApi {
    /**
     * Uploads the body as given; md5 and fileType are sent as the Content-MD5 and file-type
     * headers.
     */
    @POST("/file/upload")
    Call<BaseCodeResponse<FileUri>> upload(@Header("Content-MD5") String md5 ,@Header("file-type") String fileType, @Body RequestBody body);
}
