package com.dalnenex.remote.control.vrex;

/**
 * What knock-knock gives for the chosen box: the voice service's route and the conversation id.
 */
public class KnockKnockInfo {

    private String route;
    private String cid;

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
