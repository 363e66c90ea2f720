package com.selrelio.adlistener;

/**
 * Listener for a web ad's events, held by BaseWebAd. Nothing calls into it yet, so it declares
 * no methods.
 */
public interface WebAdListener {

}
