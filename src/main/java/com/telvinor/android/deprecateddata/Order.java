/*
 * Holds one serializable takeaway order as mutable fields, mostly plain getters and setters, plus
 * two string encodings derived from its product list. setProducts stores the list and at once
 * rebuilds productRemarks through generateProductRemarkAsJSON. The remark JSON therefore reflects
 * the list as it was at that moment, and later edits to the list or to a product's remark show up
 * only after setProducts or generateProductRemarkAsJSON runs again. getFormattedOrder is instead
 * computed fresh on each call. Both encodings identify a product by its selected size id followed
 * by its selected choice ids.
 */
package com.telvinor.android.deprecateddata;

import com.telvinor.android.common.logs.TakeawayLog;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized orders readable after recompiling, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 4959483536971338402L;
    /**
     * id, restaurantId, address, paymentUrl, products and the uninitialised fields start as null,
     * while the other text fields start as "", so each field must be checked against its own
     * default.
     */
    private String id = null;
    private String name = "";
    private String companyName = "";
    private Address address = null;
    private String email = "";
    private String restaurantId = null;
    private String deliveryTime = "";
    private String paymentPart = "";
    private String paymentMethod = "";
    private String remarks = "";
    private String newsLetter = "";
    private String foodTrackerId = "";
    private String orderNumber = "";
    private String bankId = "";
    private PaymentUrl paymentUrl = null;
    private String uniquePaymentId = "";
    private String deliveryMethod;
    /**
     * Null until setProducts runs; getFormattedOrder treats null like empty, but
     * generateProductRemarkAsJSON reads products.size() and needs a non-null list.
     */
    private ArrayList<Product> products = null;
    private String foodTrackUrl;
    private String cid;
    private String orderId;
    private String productRemarks;
    private String voucherCode;
    private String voucherName;
    private String shareFoodTrackUrl;
    private String takeawayPaySpecifications;
    private String foodTrackerMessage;

    public Order() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getEMail() {
        return email;
    }

    public void setEMail(String email) {
        this.email = email;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getPaymentPart() {
        return paymentPart;
    }

    public void setPaymentPart(String paymentPart) {
        this.paymentPart = paymentPart;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getNewsLetter() {
        return newsLetter;
    }

    public void setNewsLetter(String newsLetter) {
        this.newsLetter = newsLetter;
    }

    public String getFoodTrackerId() {
        return foodTrackerId;
    }

    public void setFoodTrackerId(String foodTrackerId) {
        this.foodTrackerId = foodTrackerId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * The last food tracker message about this order (e.g. "Your food is on its way"), null until
     * one arrives.
     */
    public String getFoodTrackerMessage() {
        return foodTrackerMessage;
    }

    public void setFoodTrackerMessage(String foodTrackerMessage) {
        this.foodTrackerMessage = foodTrackerMessage;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public PaymentUrl getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(PaymentUrl paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public String getUniquePaymentId() {
        return uniquePaymentId;
    }

    public void setUniquePaymentId(String uniquePaymentId) {
        this.uniquePaymentId = uniquePaymentId;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    /**
     * The list is stored by reference and the remark JSON is regenerated right away, so passing
     * null throws from products.size() inside that call.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products = products;
        generateProductRemarkAsJSON();
    }

    /**
     * Builds "sizeId,choiceId,...;" for every product of the order.
     */
    public String getFormattedOrder() {

        // Starting from "" makes a null or empty product list return "" rather than null.
        String combinedProductChoices = "";

        if (products == null || products.isEmpty()) {
            return combinedProductChoices;
        }

        for (Product product : products) {
            // Each product needs a selected size, whose id opens its segment. Example: size "12"
            // with choices "3" and "4", then size "15" with none, gives "12,3,4;15;".
            combinedProductChoices = combinedProductChoices + product.getSelectedSize().getSizeid();

            // A null choice list leaves the size id alone in the segment.
            if (product.getSelectedChoices() != null) {
                for (Choice choice : product.getSelectedChoices()) {
                    combinedProductChoices = combinedProductChoices.concat("," + choice.getChoiceID());
                }
            }

            // Every segment, the last one included, ends with ";".
            combinedProductChoices = combinedProductChoices.concat(";");
        }

        return combinedProductChoices;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public String getFoodTrackUrl() {
        return foodTrackUrl;
    }

    public void setFoodTrackUrl(String foodTrackUrl) {
        this.foodTrackUrl = foodTrackUrl;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductRemarks() {
        return productRemarks;
    }

    /**
     * Rebuilds productRemarks as a JSON array of product/remark objects, or leaves it null when no
     * considered product has a non-empty remark. Products are walked from last to first. A product
     * is skipped when its size id equals that of the product just after it, so in a run of
     * adjacent products sharing a size id only the last one's remark is looked at.
     */
    public void generateProductRemarkAsJSON() {
        
        // Reset first so remarks from an earlier product list never survive when the new list has
        // none.
        productRemarks = null;
        StringBuilder sb = new StringBuilder();
        String previousSizeId = null;
        
        ArrayList<String> list = new ArrayList<>(); 
        
        // Example: [A size 10 remark "x", B size 10 remark "y", C size 20 no remark]. C adds
        // nothing and sets previousSizeId to 20, B differs and adds "y", and A matches 10 and is
        // skipped. Every product needs a selected size with a non-null id.
        for (int i = products.size() - 1; i >= 0; i--) {
            if (!(products.get(i).getSelectedSize().getSizeid().equals(previousSizeId))) {
                String remark = products.get(i).getRemark();
                if (remark != null && !remark.isEmpty()) {
                    // Each object is split over two list entries and opens with a comma, with both
                    // values passed through EscapeChars.forJSON; the objects end up in reverse
                    // list order.
                    list.add(",{\"product\" : \"" + EscapeChars.forJSON(products.get(i).getProductAndChoicesIds()) + "\"," );
                    list.add("\"remark\" : \"" + EscapeChars.forJSON(remark) + "\"}");
                }
                previousSizeId = products.get(i).getSelectedSize().getSizeid();
            }
        }
        
        if (list.size() > 0) {
            sb.append("[");
            for (String listEntry : list) {
                sb.append(listEntry);
            }
            sb.append("]");
            
            // The first comma is the one right after "[", because every object begins with ",";
            // removing it leaves "[{...},{...}]".
            productRemarks = sb.toString().replaceFirst(",", "");     
            TakeawayLog.log(productRemarks);
        }        
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getShareFoodTrackUrl() {
        return shareFoodTrackUrl;
    }

    public void setShareFoodTrackUrl(String shareFoodTrackUrl) {
        this.shareFoodTrackUrl = shareFoodTrackUrl;
    }

    public String getTakeawayPaySpecifications() {
        return takeawayPaySpecifications;
    }

    public void setTakeawayPaySpecifications(String takeawayPaySpecifications) {
        this.takeawayPaySpecifications = takeawayPaySpecifications;
    }
}
