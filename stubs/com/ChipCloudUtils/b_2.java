// Stand-in for the obfuscated name of the ChipCloud library's config (see ChipCloudConfig).
package com.ChipCloudUtils;

public class b_2 extends ChipCloudConfig {

    @Override
    public b_2 a(ChipCloud.SelectMode mode) { super.a(mode); return this; }

    @Override
    public b_2 a(int color) { super.a(color); return this; }

    @Override
    public b_2 b(int color) { super.b(color); return this; }

    @Override
    public b_2 c(int color) { super.c(color); return this; }

    @Override
    public b_2 d(int color) { super.d(color); return this; }
}
