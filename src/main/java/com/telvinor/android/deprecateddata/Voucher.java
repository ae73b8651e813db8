package com.telvinor.android.deprecateddata;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A voucher redeemed at checkout for one cart: the code the user typed, its name and the amount
 * it takes off the order, as the server checked it.
 */
public class Voucher implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final String name;
    private final BigDecimal value;

    public Voucher(String code, String name, BigDecimal value) {
        this.code = code;
        this.name = name;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getValue() {
        return value;
    }
}
