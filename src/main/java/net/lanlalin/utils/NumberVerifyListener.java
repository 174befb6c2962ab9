/*
 * A single callback that receives three strings: verify, code and number.
 */
package net.lanlalin.utils;

public interface NumberVerifyListener {
    void verify(String verify, String code, String number);
}
