/*
 * Carries a type, name, state code and detail; the full constructor logs the name under
 * "StatesEvent", while the empty one leaves strings null and state 0.
 */
package com.zenmeza.cn.event;

import com.zenmeza.cn.util.Logger;

public class StateEvent {

    public String type;
    public String name;
    public int state;
    public String detail;

    public StateEvent() {
    }

    public StateEvent(String type, String name, int state, String detail) {
        this.type = type;
        this.name = name;
        this.state = state;
        this.detail = detail;
        Logger.logError("StatesEvent", name + "");
    }
}
