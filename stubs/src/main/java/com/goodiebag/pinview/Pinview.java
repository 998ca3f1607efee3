// Stand-in for com.goodiebag.pinview.Pinview: a 4-digit entry field that reports when all digits are in.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class Pinview extends EditText {

    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }

    private PinViewEventListener listener;
    private boolean fromUser = true;

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The pin length is fixed at four in this stub, whereas the library takes it from its
        // pinLength attribute and shows one box per digit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 4 && listener != null)
                    listener.onDataEntered(Pinview.this, fromUser);
            }
        });
    }

    public String getValue() {
        return getText().toString();
    }

    public void setValue(String value) {
        fromUser = false;
        setText(value);
        fromUser = true;
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }
}
