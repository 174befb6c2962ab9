/*
 * Passes a file path and a second argument to AudioLocalizationAPI.decrypt, together with two
 * values from an Interface instance. Each of those two values is first turned from hex text into
 * characters.
 */
package net.lanlalin.utils;

import com.al.libaudiolocalizationapi.AudioLocalizationAPI;

import lanlalin.net.customlibrary.Interface;

public class CustomViewDataHelper {

    private Interface iface;
    private boolean cancel = true;
    CustomViewDataHelper()
    {
        this.cancel = true;
        iface = new Interface();
    }

    void setCancel()
    {
        cancel = false;
    }



    // decodes a string of two-digit hex values into characters
    private String textToViewHelp(String hexedText)
    {
        StringBuilder output = new StringBuilder("");
        // Reads two characters per step, so "4142" becomes "AB". An odd-length input makes
        // substring throw, and a non-hex pair throws NumberFormatException.
        for (int i = 0; i < hexedText.length(); i += 2) {
            String str = hexedText.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        return output.toString();
    }

    public void dFileUpdate (String path, String ne)
    {
        AudioLocalizationAPI.decrypt(
                path,
                ne,
                textToViewHelp(iface.getDataString()),
                textToViewHelp(iface.getDataSecond()));
    }

    public static String decrypt(String seed, String encrypted) {

        return encrypted;
    }

    public static String encrypt(String seed, String cleartext) {

        return cleartext;
    }



}
