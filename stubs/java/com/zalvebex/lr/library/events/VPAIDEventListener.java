// Stand-in for LiveRail's VPAID event listener (com.zalvebex.lr.library.events.VPAIDEventListener).
package com.zalvebex.lr.library.events;

public interface VPAIDEventListener {

    void onEvent(VPAIDEvent event);
}
