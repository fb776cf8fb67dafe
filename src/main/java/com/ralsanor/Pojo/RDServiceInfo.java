package com.ralsanor.Pojo;

/**
 * RD service info (filled by RDServiceParser); status is the RDService status attribute, for
 * example "Ready".
 */
public class RDServiceInfo {

    public String status;
}
