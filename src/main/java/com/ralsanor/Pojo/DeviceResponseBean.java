package com.ralsanor.Pojo;

/**
 * Device info of an RD service (DEVICE_INFO reply): the same DeviceInfo and additional_info fields
 * as a capture, so it reuses SecugenResponseBean's.
 */
public class DeviceResponseBean extends SecugenResponseBean {
}
