// Stand-in for the Facebook Audience Network SDK, which cannot be had here: plain, an ad never loads.
package com.facebook.ads;

/**
 * Empty here, while the SDK's AdError provides getErrorCode and getErrorMessage.
 */
public class AdError {
}
