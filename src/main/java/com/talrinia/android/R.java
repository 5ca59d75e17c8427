package com.talrinia.android;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}

        public static final int main=0x7f0d006b;
    }

    public static final class string {
        private string() {}

        public static final int app_name=0x7f110038;
        public static final int hello=0x7f1100a0;
    }
}
