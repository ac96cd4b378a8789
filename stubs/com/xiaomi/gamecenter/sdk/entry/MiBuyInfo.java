// Stand-in for the Xiaomi game-center SDK's MiBuyInfo: the order details handed to a payment.
// The getters are for tests that read back what the project set.
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {

    private String cpOrderId;
    private String cpUserInfo;
    private int amount;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public int getAmount() {
        return amount;
    }
}
