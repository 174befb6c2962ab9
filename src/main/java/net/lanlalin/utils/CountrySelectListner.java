/*
 * Callback that CountryCodeSelectHelper invokes with the country tapped in its dialog.
 */
package net.lanlalin.utils;

import net.lanlalin.model.Country;

public interface CountrySelectListner {

    void languageSelected(Country country);
}
