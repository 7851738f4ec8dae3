package com.syrivio.legionsdk;

public final class R {
    private R() {
    }

}
