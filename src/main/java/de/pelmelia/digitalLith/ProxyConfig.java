/*
 * Looks up a system HTTP proxy once and keeps it; getProxy returns null until init has run, and
 * NO_PROXY if no HTTP proxy was found.
 */
package de.pelmelia.digitalLith;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

public class ProxyConfig {
    
    private static Proxy proxy = null;
    
    public static void init() {
        
        // The property is on only around the lookup so the default selector consults the operating
        // system settings, then it is turned off again.
        System.setProperty("java.net.useSystemProxies", "true");
        proxy = findProxy();
        System.setProperty("java.net.useSystemProxies", "false");
    }
    
    public static Proxy getProxy() {
        return proxy;
    }
    
    private static Proxy findProxy() {
        List<Proxy> proxies = null;
        try {
            // a dummy http URI, only used to ask the system proxy selector
            proxies = ProxySelector.getDefault().select(new URI("http://foo/bar"));
            ProxySelector.setDefault(null);
        } catch (Exception e) {
        }
        if (proxies != null && !proxies.isEmpty()) {
            // Only the first HTTP-type proxy is used; other types such as DIRECT are skipped.
            for (Proxy p : proxies) {
                if (p.type().equals(Proxy.Type.HTTP)) {
                    return p;
                }
            }
        }
        return Proxy.NO_PROXY;
    }
    
}
