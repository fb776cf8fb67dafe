// Stand-in for the ChipCloud library's chip listener (fiskurgit ChipCloud is not on Maven Central):
// told the chip index, its new state and whether the user's tap caused it.
package com.ChipCloudUtils;

public interface ChipListener {
    void chipCheckedChange(int index, boolean selected, boolean userAction);
}
