package com.brivatro.biblie.reina.valera1960;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {

    @Override
    public final void a(GlideBuilder builder) {
        // Decode images in full 32-bit colour
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }
}
