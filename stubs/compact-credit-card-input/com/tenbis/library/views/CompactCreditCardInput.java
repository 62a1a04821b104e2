// Stand-in for the CompactCreditCardInput library (com.tenbis.library): a plain row of three EditTexts (card number,
// expiry MM/YY, CVV) that checks them after every edit and tells its listeners.
package com.tenbis.library.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tenbis.library.consts.CardType;
import com.tenbis.library.listeners.OnCreditCardStateChanged;
import com.tenbis.library.models.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CompactCreditCardInput extends LinearLayout {

    private final List<OnCreditCardStateChanged> listeners = new ArrayList<>();
    private final EditText numberInput;
    private final EditText expiryInput;
    private final EditText cvvInput;

    public CompactCreditCardInput(Context context) {
        this(context, null);
    }

    public CompactCreditCardInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numberInput = addInput("Card number", InputType.TYPE_CLASS_NUMBER, 2f);
        expiryInput = addInput("MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 1f);
        cvvInput = addInput("CVV", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 1f);
    }

    public void addOnCreditCardStateChangedListener(OnCreditCardStateChanged listener) {
        listeners.add(listener);
    }

    private EditText addInput(String hint, int inputType, float weight) {
        final EditText input = new EditText(getContext());
        input.setHint(hint);
        input.setInputType(inputType);
        input.setSingleLine(true);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onEdited(input);
            }
        });
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return input;
    }

    private void onEdited(EditText input) {
        String number = digits(numberInput);
        String cvv = digits(cvvInput);
        int[] expiry = expiry(digits(expiryInput));
        boolean numberValid = number.length() >= 12 && number.length() <= 19 && luhn(number);
        boolean cvvValid = cvv.length() == 3 || cvv.length() == 4;
        CardType type = typeOf(number);
        for (OnCreditCardStateChanged listener : listeners) {
            if (input == numberInput && type != null) listener.onCreditCardTypeFound(type);
            if (input == numberInput && numberValid) listener.onCreditCardNumberValid(number);
            if (input == expiryInput && expiry != null) listener.onCreditCardExpirationDateValid(expiry[0], expiry[1]);
            if (input == cvvInput && cvvValid) listener.onCreditCardCvvValid(cvv);
            if (numberValid && expiry != null && cvvValid) {
                listener.onCreditCardValid(new CreditCard(number, expiry[0], expiry[1], cvv));
            } else {
                listener.onInvalidCardTyped();
            }
        }
    }

    private static String digits(EditText input) {
        return input.getText().toString().replaceAll("\\D", "");
    }

    /** {month, four-digit year} of MMYY digits, or null when not a month or already past. */
    private static int[] expiry(String mmyy) {
        if (mmyy.length() != 4) return null;
        int month = Integer.parseInt(mmyy.substring(0, 2));
        int year = 2000 + Integer.parseInt(mmyy.substring(2));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        if (month < 1 || month > 12 || year < thisYear || (year == thisYear && month < now.get(Calendar.MONTH) + 1)) {
            return null;
        }
        return new int[]{month, year};
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static CardType typeOf(String number) {
        if (number.startsWith("4")) return CardType.VISA;
        if (number.matches("5[1-5].*")) return CardType.MASTERCARD;
        if (number.matches("3[47].*")) return CardType.AMERICAN_EXPRESS;
        return null;
    }
}
