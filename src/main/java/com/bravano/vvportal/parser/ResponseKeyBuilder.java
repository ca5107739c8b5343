package com.bravano.vvportal.parser;

/**
 * The key of one encoded reply, made from the four headers the server sends with it; DemoTool
 * decodes the body with it (ResponseParser.decodeResponse).
 */
public final class ResponseKeyBuilder {

    /**
     * The four values joined in order; a header that is missing adds nothing.
     */
    public static String build(String no, String ts, String appId, String uid) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{no, ts, appId, uid}) {
            if (part != null)
                sb.append(part);
        }
        return sb.toString();
    }
}
