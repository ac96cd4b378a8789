package com.meltavio.sdk.library.voice;

/**
 * Voice chat while the voice function is off.
 */
public class SdkVoiceClosed implements SdkVoiceHandler {
}
