package com.meltavio.sdk.library.voice;

/**
 * The game's voice chat.
 */
public interface SdkVoiceHandler {
}
