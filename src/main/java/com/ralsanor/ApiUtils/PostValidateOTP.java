/*
 * Retrofit endpoint that POSTs a ValidateOTPRequestBean as the body to the URL passed with each
 * call and returns the raw ResponseBody.
 */
package com.ralsanor.ApiUtils;

import com.ralsanor.Pojo.ValidateOTPRequestBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PostValidateOTP {
    @POST
    Call<ResponseBody> ValidateOTPRequestPost(@Url String url, @Body ValidateOTPRequestBean validateOTPRequestBean);
}
