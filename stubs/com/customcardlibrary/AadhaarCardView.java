// Stand-in for the card-number field com.customcardlibrary.AadhaarCardView (no public library found):
// an EditText holding a 12-digit Aadhaar number.
package com.customcardlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AadhaarCardView extends EditText {

    public AadhaarCardView(Context context) {
        super(context);
    }

    public AadhaarCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The entered number with spaces and dashes removed. */
    public String getCardNumber() {
        return getText().toString().replaceAll("[\\s-]", "");
    }

    public void setCardNumber(String number) {
        setText(number);
    }

    public boolean isValid() {
        return getCardNumber().matches("\\d{12}");
    }

    /** All but the last four digits replaced by X, e.g. XXXXXXXX1234. */
    public String getMaskedAadhaarNo() {
        String number = getCardNumber();
        if (number.length() <= 4) {
            return number;
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < number.length() - 4; i++) {
            masked.append('X');
        }
        return masked.append(number.substring(number.length() - 4)).toString();
    }
}
