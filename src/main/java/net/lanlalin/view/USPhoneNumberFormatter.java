package net.lanlalin.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats typed digits as a US number, "(555) 123-4567" or "1 (555) 123-4567". A separator is
 * written only once a digit follows it, so deleting never gets stuck on one.
 */
public class USPhoneNumberFormatter implements TextWatcher {

    private final EditText editText;
    private boolean formatting;

    public USPhoneNumberFormatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        // A leading 1 is the country code and is kept in front of the bracket; more digits than
        // a US number holds are left unformatted.
        int start = digits.startsWith("1") ? 1 : 0;
        StringBuilder formatted = new StringBuilder(digits.substring(0, start));
        if (digits.length() - start > 10) {
            formatted = new StringBuilder(digits);
        } else {
            for (int i = start; i < digits.length(); i++) {
                int pos = i - start;
                if (pos == 0) {
                    formatted.append(start == 1 ? " (" : "(");
                } else if (pos == 3) {
                    formatted.append(") ");
                } else if (pos == 6) {
                    formatted.append('-');
                }
                formatted.append(digits.charAt(i));
            }
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            editText.setSelection(s.length());
        }
    }
}
