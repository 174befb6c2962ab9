/*
 * Single-method callback that receives a selected Language.
 */
package net.lanlalin.utils;

import net.lanlalin.model.Language;

public interface LanguageSelectListner {
    void languageSelected(Language lang);
}
