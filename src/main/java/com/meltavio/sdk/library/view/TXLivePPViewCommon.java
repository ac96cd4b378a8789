/*
 * Holds four live-mode constants, a mapping over them, and a call-state listener that mutes a
 * TXLivePlayer while a phone call rings or is active and unmutes it when the line goes idle.
 */
package com.meltavio.sdk.library.view;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tencent.rtmp.TXLivePlayer;

import java.lang.ref.WeakReference;

public class TXLivePPViewCommon {

    public static final int LIVE_WAY_PUBLISH = 1;
    public static final int LIVE_WAY_LIVE_PLAY = 2;
    public static final int LIVE_WAY_VOD_PLAY = 3;
    public static final int LIVE_WAY_LINK_MIC = 4;


    /**
     * Each known mode from 1 to 4 maps to 1 and anything else to -1, so 3 gives 1 and 0 gives -1.
     */
    public static int getLIveWay(int liveWay){
        int liveWayTemp = -1;
        if (1 == liveWay) {
            liveWayTemp = 1;
        }else if(2 == liveWay) {
            liveWayTemp = 1;
        }else if(3 == liveWay) {
            liveWayTemp = 1;
        }else if(4 == liveWay) {
            liveWayTemp = 1;
        }
        return liveWayTemp;
    }

    /**
     * An inner, non-static class, so it can only be created through an enclosing
     * TXLivePPViewCommon instance.
     */
    public class TXPhoneStateListener extends PhoneStateListener {

        /**
         * Held weakly so the listener does not keep the player alive; once the player is
         * collected, every call state is ignored.
         */
        WeakReference<TXLivePlayer> mPlayer;
        public TXPhoneStateListener(TXLivePlayer player){
            mPlayer = new WeakReference<TXLivePlayer>(player);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            TXLivePlayer player = mPlayer.get();
            switch (state) {
                //电话等待接听
                case TelephonyManager.CALL_STATE_RINGING:
                    if(player != null){
                        player.setMute(true);
                    }
                    break;
                //电话接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if(player != null){
                        player.setMute(true);
                    }
                    break;
                //电话挂机
                case TelephonyManager.CALL_STATE_IDLE:
                    if(player != null){
                        player.setMute(false);
                    }
                    break;
            }
        }
    }


}
