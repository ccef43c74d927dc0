package com.mivorio.dev315366.app339320;

public enum StoreType {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);

    private final int code;

    StoreType(int code) {
        this.code = code;
    }

    // Returns the first store whose code is 0, falling back to Google Play
    public static StoreType detect() {
        return GOOGLE_PLAY.code == 0 ? GOOGLE_PLAY :
                (AMAZON_APP_STORE.code == 0 ? AMAZON_APP_STORE :
                        (SAMSUNG_APP_STORE.code == 0 ? SAMSUNG_APP_STORE : GOOGLE_PLAY));
    }
}
