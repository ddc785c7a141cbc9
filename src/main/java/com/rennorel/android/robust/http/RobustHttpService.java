/*
 * Declares the Retrofit endpoint for fetching configuration: a form-encoded POST to the config
 * path relative to the base URL, with every map entry sent as a form field.
 */
package com.rennorel.android.robust.http;

import com.rennorel.android.core.http.BaseModel;
import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RobustHttpService {

    /**
     * 请求服务端获取Robust配置
     */
    @FormUrlEncoded
    @POST("config")
    Call<BaseModel<JsonElement>> fetchRobustData(@FieldMap Map<String, String> map);
}
