// Stand-in for the obfuscated name of the ChipCloud library's chip listener (see ChipListener).
package com.ChipCloudUtils;

public interface d_2 extends ChipListener {
}
