/*
 * Eagerly created singleton. It adds no members beyond the interface, which itself declares none.
 */
package com.meltavio.sdk.library.voice.txvoice;

import com.meltavio.sdk.library.voice.SdkVoiceHandler;

/**
 * Voice chat while the voice function is on.
 */
public class TxGameVoiceImpl implements SdkVoiceHandler {
    private static final TxGameVoiceImpl INSTANCE = new TxGameVoiceImpl();

    public static TxGameVoiceImpl getInstance() {
        return INSTANCE;
    }
}
