/*
 * Resolves a host name to all of its addresses through InetAddress, for use as OkHttp's Dns.
 */
package com.obmenia.sdk.net.service;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolves host names through the system resolver.
 */
public class SystemDns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // A null name fails as UnknownHostException, the one failure the Dns interface declares,
        // rather than as a NullPointerException.
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        return Arrays.asList(InetAddress.getAllByName(hostname));
    }
}
