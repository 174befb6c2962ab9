package net.lanlalin.utils;

import net.lanlalin.view.CustomEditText;

/**
 * Callbacks from the survey question fragments to the survey window: answers by question id, a
 * request to move on, and the editor of a typed answer.
 */
public interface FragmentOperationListener {
    void onStatusBarChanged();
    void onFragmentInteraction(boolean isSwipeRight);
    void ReponseBoolSingleChoice(int qId, String response);
    void ResponseTextNumberField(int qId, String response);
    void KeyboardOnEditorAction(CustomEditText editText);
    void ReponseDefault(int qId, String response);
    void RespondNullString(boolean fragNumber);
}
