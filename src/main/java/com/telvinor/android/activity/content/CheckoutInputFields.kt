/*
 * Integer ids for the checkout form's input fields and checkboxes, grouped by range: 0–14 for
 * address parts, 30–41 for contact and order details, and 50 for the voucher code. The numbering
 * has gaps, and the checkbox ids share the same space as the inputs.
 */
package com.telvinor.android.activity.content

const val CHECKOUT_INPUT_ADDRESS = 0
const val CHECKOUT_INPUT_POSTCODE = 1
const val CHECKOUT_INPUT_CITY = 2

const val CHECKOUT_INPUT_FLAT_NUMBER = 4
const val CHECKOUT_INPUT_ENTRANCE = 6
const val CHECKOUT_INPUT_STOCK = 7
const val CHECKOUT_INPUT_DOOR = 8
const val CHECKOUT_INPUT_FLOOR = 9
const val CHECKOUT_INPUT_ACCESS_CODE = 10
const val CHECKOUT_INPUT_INTERCOM = 11
const val CHECKOUT_INPUT_APARTMENT_NAME = 14

const val CHECKOUT_INPUT_NAME = 30
const val CHECKOUT_INPUT_COMPANYNAME = 31
const val CHECKOUT_INPUT_PHONE = 32
const val CHECKOUT_INPUT_EMAIL = 33
const val CHECKOUT_INPUT_DELIVERYTIME = 40
const val CHECKOUT_INPUT_REMARKS = 41

const val CHECKOUT_INPUT_VOUCHER_CODE = 50

/**
 * Checkbox ids sit among the input ids (34 next to email 33, 42 and 43 next to remarks 41), so a
 * new input id must avoid these values.
 */
const val CHECKOUT_CHECKBOX_NEWSLETTER = 34
const val CHECKOUT_CHECKBOX_SAVE_REMARKS = 42
const val CHECKOUT_CHECKBOX_RECURRING_PAYMENT = 43
