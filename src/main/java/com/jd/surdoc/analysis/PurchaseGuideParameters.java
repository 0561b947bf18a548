package com.jd.surdoc.analysis;

/**
 * Parameters for PurchaseGuideRequest; the request carries no fields of its own.
 */
public class PurchaseGuideParameters {
}
