package com.ralsanor.Pojo;

/**
 * Body of the transaction confirmation post: the encoded ConfirmTransactionRequest JSON and the authentication key.
 */
public class ValidateTransactionRequestBean {

    private String ConfirmTransactionRequest;
    private String AuthenticationKey;

    public void setConfirmTransactionRequest(String ConfirmTransactionRequest) {
        this.ConfirmTransactionRequest = ConfirmTransactionRequest;
    }

    public void setAuthenticationKey(String AuthenticationKey) {
        this.AuthenticationKey = AuthenticationKey;
    }
}
