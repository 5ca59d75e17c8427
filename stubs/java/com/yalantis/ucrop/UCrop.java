package com.yalantis.ucrop;

import com.evnonex.ucrop.UCropLocal;

/**
 * Stand-in for uCrop's UCrop builder: the name under which MainActivity reaches the app's own
 * crop screen, com.evnonex.ucrop.UCropLocal (of, Options, REQUEST_CROP and getOutput come from it).
 */
public class UCrop extends UCropLocal {

    private UCrop() {
        super(null, null);
    }
}
