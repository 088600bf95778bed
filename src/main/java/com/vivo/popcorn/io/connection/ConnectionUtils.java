/*
 * Helpers around HTTP responses. openConnection passes an HttpDataSpec to OkHttpConnectorPool.
 * appendQuery adds name/value pairs to a URL. Two parsers derive lengths from the Content-Length
 * and Content-Range headers, read through ResponseInfo.getHeader by lowercase name. Both parsers
 * return -1 when no length can be found, and they log malformed numbers rather than throwing.
 */
package com.vivo.popcorn.io.connection;

import android.text.TextUtils;

import com.vivo.popcorn.base.log.PlayerLog;
import com.vivo.popcorn.io.ResponseInfo;
import com.vivo.popcorn.io.ValuePair;
import com.vivo.popcorn.io.connection.impl.OkHttpConnectorPool;
import com.vivo.popcorn.io.http.HttpDataSpec;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionUtils {

    /** Content-Range的匹配 */
    private static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("^bytes (\\d+)-(\\d+)/(\\d+)$");

    public static ResponseInfo openConnection(HttpDataSpec spec) throws Exception {
        return OkHttpConnectorPool.openConnection(spec);
    }

    /** 从返回的Content-Range响应头中获取资源的总长度 */
    public static long parseContentRangeTotal(ResponseInfo conn){
        long cntTotal = -1;
        String cntRange = conn.getHeader("content-range");
        if( !TextUtils.isEmpty( cntRange) ){
            Matcher matcher = CONTENT_RANGE_PATTERN.matcher(cntRange);
            if( matcher.find()){
                try{
                    // Group 3 is the full size: "bytes 50-65535/3333888435" gives 3333888435.
                    // Digits too large for a long are logged and leave -1.
                    cntTotal = Long.parseLong(matcher.group(3));
                }catch (NumberFormatException err){
                    PlayerLog.error("ConnProvider", "Unexpected Content-Range [" + cntRange + "]");
                }
            }
        }
        return cntTotal;
    }

    public static String appendQuery(String url, Iterable<ValuePair> headers) {
        // The URL comes back unchanged when it is empty or when there are no pairs.
        if (TextUtils.isEmpty(url) || headers == null || headers.iterator() == null || !headers.iterator().hasNext() ) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        for (ValuePair header : headers) {
            String name = header.name();
            String value = header.value();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                // Name and encoded value are joined with nothing between them or between pairs;
                // pairs ("a=", "x y") and ("&b=", "1") produce "a=x+y&b=1", so separators must
                // come with the names.
                sb.append(name);
                sb.append(URLEncoder.encode(value));
            }
        }
        // "?" is added only when at least one pair had both a non-empty name and a non-empty
        // value.
        if (!TextUtils.isEmpty(sb)) {
            url = url + "?" + sb.toString();
        }
        return url;
    }
    /**
     *
     *   Content-Length: 3333888434
     *   Content-Range: bytes 50-65535/3333888435
     *   可能缺少Content-Length
     * @return  >= 0 表示本次响应的数据长度 -1 表示未知
     */
   public static long parseContentLength(ResponseInfo conn){
           long cntLen = -1;
           String sLen = conn.getHeader("content-length");
           if( !TextUtils.isEmpty( sLen ) ){
               try{
                   cntLen = Long.parseLong(sLen);
               }catch (NumberFormatException err){
                   PlayerLog.error("ConnProvider", "Unexpected Content-Length [" + sLen + "]");
               }
           }
           // 分析Content-Range 返回的段长度
        String sRange = conn.getHeader("content-range");
           if( !TextUtils.isEmpty(sRange) ){
               Matcher matcher = CONTENT_RANGE_PATTERN.matcher(sRange);
               if( matcher.find() ){
                   try{
                       // 分段的长度
                       long total = Long.parseLong( matcher.group(2)) - Long.parseLong( matcher.group(1)) + 1;
                       if( cntLen < 0 ){
                           // A missing or unparsable Content-Length falls back to the range
                           // length.
                           cntLen = total;
                       }else if( cntLen != total ){
                           PlayerLog.warn("ConnProvider", "Inconsistent headers [" + sLen + "] [" + sRange + "]");
                           // On disagreement the larger wins: Content-Length 3333888434 against
                           // range length 65486 returns 3333888434.
                           cntLen = Math.max(cntLen, total);
                       }
                   }catch (NumberFormatException err){
                       PlayerLog.error("ConnProvider", "Unexpected Content-Range [" + sRange + "]");
                   }
               }
           }
           return cntLen;
    }

}
