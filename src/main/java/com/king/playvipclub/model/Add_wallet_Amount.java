/*
 * Gson fills result and msg from the register.php answer; EasewebView shows only msg.
 */
package com.king.playvipclub.model;

public class Add_wallet_Amount {
    private String result;
    private String msg;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
