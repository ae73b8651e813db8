package com.telvinor.android.deprecateddata;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The products the user put in the basket of one restaurant: every unit is an entry of its own,
 * and equal products stand next to each other. It also keeps the payment method chosen at the
 * checkout, the voucher redeemed there and whether the minimum order value was reached.
 */
public class Cart implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<Product> productList = new ArrayList<>();
    private Integer paymentMethodId;
    private Voucher voucher;
    private boolean minimumOrderValueReached;

    /**
     * The live list: changes to it change the cart.
     */
    public ArrayList<Product> getProductList() {
        return productList;
    }

    /**
     * Adds one unit. A unit equal to one in the cart goes in before the first equal one, e.g.
     * adding B to [A, B, C] gives [A, B, B, C]; any other goes at the end.
     */
    public void addProductToCart(Product product) {
        int index = productList.indexOf(product);
        if (index >= 0) {
            productList.add(index, product);
        } else {
            productList.add(product);
        }
    }

    /**
     * The number of units.
     */
    public int getSize() {
        return productList.size();
    }

    public boolean isEmpty() {
        return productList.isEmpty();
    }

    /**
     * Null while none was chosen.
     */
    public Integer getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(Integer paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    /**
     * Null while none was redeemed.
     */
    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    public boolean isMinimumOrderValueReached() {
        return minimumOrderValueReached;
    }

    public void setMinimumOrderValueReached(boolean minimumOrderValueReached) {
        this.minimumOrderValueReached = minimumOrderValueReached;
    }

    /**
     * A cart with the same units, payment method, voucher and flag, whose list can change on its
     * own.
     */
    public Cart copy() {
        Cart copy = new Cart();
        copy.productList.addAll(productList);
        copy.paymentMethodId = paymentMethodId;
        copy.voucher = voucher;
        copy.minimumOrderValueReached = minimumOrderValueReached;
        return copy;
    }
}
