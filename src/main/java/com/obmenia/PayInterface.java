package com.obmenia;

/**
 * The pay plug-in (adapter type 2): the channel's own payment.
 */
public interface PayInterface extends Plugin {
    int PLUGIN_TYPE = 2;

    void pay(PayParams data);
}
