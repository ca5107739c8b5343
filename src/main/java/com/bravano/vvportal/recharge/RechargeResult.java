package com.bravano.vvportal.recharge;

import java.io.Serializable;
import java.util.List;

/** The recharge choices the server offers, or a failure. */
public class RechargeResult implements Serializable {

    public boolean success;
    public List<RechargeInfo> list;

    public RechargeResult(boolean success, List<RechargeInfo> list) {
        this.success = success;
        this.list = list;
    }
}
