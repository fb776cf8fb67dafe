/*
 * Retrofit endpoint that POSTs a ValidateTransactionRequestBean as the body to the URL given per
 * call and returns the undecoded ResponseBody.
 */
package com.ralsanor.ApiUtils;

import com.ralsanor.Pojo.ValidateTransactionRequestBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PostValidateTransaction {
    @POST
    Call<ResponseBody> ValidateTransactionRequestPost(@Url String url, @Body ValidateTransactionRequestBean beanRequest);

}
