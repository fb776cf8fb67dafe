package com.ralsanor.Pojo;

/**
 * Body of the OTP validation post: the encoded ValidateOTPRequest JSON and the authentication key.
 */
public class ValidateOTPRequestBean {

    private String ValidateOTPRequest;
    private String AuthenticationKey;

    public void setValidateOTPRequest(String ValidateOTPRequest) {
        this.ValidateOTPRequest = ValidateOTPRequest;
    }

    public void setAuthenticationKey(String AuthenticationKey) {
        this.AuthenticationKey = AuthenticationKey;
    }
}
