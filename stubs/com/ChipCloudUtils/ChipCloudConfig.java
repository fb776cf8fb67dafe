// Stand-in for the ChipCloud library's config (fiskurgit ChipCloud is not on Maven Central):
// the four chip colours (single selection is the only mode), under each setter name the screens use.
package com.ChipCloudUtils;

public class ChipCloudConfig {

    int checkedChipColor;
    int checkedTextColor;
    int uncheckedChipColor;
    int uncheckedTextColor;

    public ChipCloudConfig a(ChipCloud.SelectMode mode) {
        return this;
    }

    public ChipCloudConfig a(int color) {
        checkedChipColor = color;
        return this;
    }

    public ChipCloudConfig c(int color) {
        checkedTextColor = color;
        return this;
    }

    public ChipCloudConfig b(int color) {
        uncheckedChipColor = color;
        return this;
    }

    public ChipCloudConfig d(int color) {
        uncheckedTextColor = color;
        return this;
    }

    public ChipCloudConfig selectMode(ChipCloud.SelectMode mode) { return a(mode); }

    public ChipCloudConfig checkedChipColor(int color) { return a(color); }

    public ChipCloudConfig checkedTextColor(int color) { return c(color); }

    public ChipCloudConfig uncheckedChipColor(int color) { return b(color); }

    public ChipCloudConfig uncheckedTextColor(int color) { return d(color); }

    public ChipCloudConfig setMode(ChipCloud.SelectMode mode) { return a(mode); }

    public ChipCloudConfig setSelectedColor(int color) { return a(color); }

    public ChipCloudConfig setSelectedFontColor(int color) { return c(color); }

    public ChipCloudConfig setUnselectedColor(int color) { return b(color); }

    public ChipCloudConfig setUnselectedFontColor(int color) { return d(color); }

    public ChipCloudConfig withMode(ChipCloud.SelectMode mode) { return a(mode); }

    public ChipCloudConfig withSelectedColor(int color) { return a(color); }

    public ChipCloudConfig withSelectedTextColor(int color) { return c(color); }

    public ChipCloudConfig withUnselectedColor(int color) { return b(color); }

    public ChipCloudConfig withUnselectedTextColor(int color) { return d(color); }
}
