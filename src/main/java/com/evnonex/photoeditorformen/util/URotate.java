package com.evnonex.photoeditorformen.util;

import android.net.Uri;

import com.evnonex.ucrop.UCropLocal;

/**
 * The editor's name for the app's crop screen, UCropLocal: the same builder, returning URotate.
 */
public class URotate extends UCropLocal {

    private URotate(Uri source, Uri destination) {
        super(source, destination);
    }

    public static URotate of(Uri source, Uri destination) {
        return new URotate(source, destination);
    }

    @Override
    public URotate withAspectRatio(float x, float y) {
        super.withAspectRatio(x, y);
        return this;
    }

    @Override
    public URotate withOptions(Options options) {
        super.withOptions(options);
        return this;
    }
}
