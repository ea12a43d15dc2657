/*
 * Appends each map entry as &key=value after a '?', so platform=android gives
 * base?&platform=android. Values are added unencoded, and their order follows the map's key
 * iteration.
 */
package com.elvavex.util;

import java.util.Map;
import java.util.Iterator;

public class UrlBuilder {
    public static String buildUrl(String url,Map params){
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append("?");
        Iterator i = params.keySet().iterator();
        while(i.hasNext()){
            sb.append("&");
            String key = (String) i.next();
            sb.append(key);
            sb.append("=");
            sb.append((String) params.get(key));
        }
        return sb.toString();
    }
}
