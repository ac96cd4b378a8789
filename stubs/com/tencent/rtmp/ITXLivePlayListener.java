// Stand-in for the Tencent live SDK's ITXLivePlayListener: the player's event and network-status
// callbacks. The stand-in player never calls them; a test may call them itself.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
