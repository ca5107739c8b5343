/*
 * Wraps one shared OkHttpClient with 30-second connect, read and write timeouts, and uses it to
 * send form posts and GET downloads. getInstance creates the wrapper lazily, and its constructor
 * stores the client in a static field, so every request made through any instance shares that
 * client and its dispatcher. post and newCall build the same url-encoded or multipart body from an
 * HttpRequest. cancel walks the dispatcher to stop calls carrying a tag given to newCall. download
 * puts the params in the query string and either saves the body to a file or returns it as text.
 */
package com.bravano.vvportal.net.http;

import android.text.TextUtils;

import com.bravano.vvportal.util.ImageUtil;
import com.bravano.vvportal.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    /**
     * Volatile so that the unlocked check in getInstance never sees a partly built instance.
     */
    private static volatile HttpClient instance;
    private static OkHttpClient httpClient;

    private HttpClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 获取请求实例
     *
     * @return HttpClient
     */
    public static HttpClient getInstance() {
        if (instance == null)
            synchronized (HttpClient.class) {
                // The second check, under the lock, stops two threads that both passed the first
                // check from each building a client.
                if (instance == null)
                    instance = new HttpClient();
            }
        return instance;
    }

    /**
     * Returns url unchanged when it is empty or params is null or empty. Otherwise it adds '?'
     * unless url already ends with one, then appends the query, or the encoder's output when there
     * is an encoder; the encoder is given the url with '?' already added. For example, "a" with
     * {k: "a b"} becomes "a?k=a+b".
     */
    private String appendParams(String url, Map<String, String> params, ParamEncoder encoder) throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(url) && params != null && params.size() != 0) {
            if (!url.endsWith("?"))
                url += "?";
            String query = buildQuery(params);
            url += encoder == null ? query : encoder.encode(url, params);
        }
        return url;
    }

    /**
     * Joins non-null params as key=value pairs split by '&', in map iteration order, encoding
     * values as UTF-8 but leaving keys as given. For example, {a: "1", b: null, c: "x&y"} gives
     * "a=1&c=x%26y". The last '&' is cut off, and an empty or all-null map gives "".
     */
    private String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            if (params.get(key) == null)
                continue;
            sb.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
        }
        return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
    }

    /**
     * post 请求
     *
     * @param request request
     * @return response
     */
    public String post(HttpRequest request) {
        // Blocks the calling thread until the reply arrives; the response is closed on exit. A
        // thrown error, a non-2xx status or a missing body all end in "" rather than an exception.
        try (Response response = newCall(request, null).execute()) {
            if (response.body() != null && response.isSuccessful())
                return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The post that {@link #post} sends, as a call of its own: ServerApi runs it to read the
     * reply's headers and status too. The tag lets {@link #cancel} find it.
     */
    public Call newCall(HttpRequest request, Object tag) {
        Map<String, String> params = request.params();
        String fileField = request.fileField();
        Map<String, FormFile> files = request.files();
        RequestBody body;
        //have files to upload or not?
        if (TextUtils.isEmpty(fileField) || files == null || files.size() <= 0) {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (value != null)
                        builder.add(key, value);
                }
            }
            body = builder.build();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (value != null)
                        builder.addFormDataPart(key, value);
                }
            }
            RequestBody fileBody;
            // Each file with data goes under the same part name fileField, with its own file name,
            // as octet-stream bytes. Null or zero-length entries are skipped, and the map keys are
            // never sent.
            for (String key : files.keySet()) {
                FormFile formFile = files.get(key);
                if (formFile != null && formFile.data != null && formFile.data.length > 0) {
                    fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), formFile.data);
                    builder.addFormDataPart(fileField, formFile.fileName, fileBody);
                }
            }
            body = builder.build();
        }
        // The tag is stored on the request so that cancel can match the call later.
        Request request1 = new Request.Builder()
                .url(request.url())
                .post(body)
                .tag(tag)
                .build();
        return httpClient.newCall(request1);
    }

    /**
     * Cancels the queued and running calls made with this tag.
     */
    public void cancel(Object tag) {
        // Queued calls are checked first, then running ones. tag must not be null, since equals is
        // called on it.
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : httpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    /**
     * get 请求
     *
     * @param request  request
     * @param savePath save path for the downloaded file
     * @return response
     */
    public String download(HttpRequest request, String savePath) throws UnsupportedEncodingException {
        BufferedInputStream bis = null;
        // Unlike post, the params travel in the URL query string. An encoding failure here is
        // thrown to the caller, because this line sits outside the try.
        String url = appendParams(request.url(), request.params(), request.encoder());

        //create http request
        Request request1 = new Request.Builder()
                .url(url)
                .build();

        //response
        try (Response response = httpClient.newCall(request1).execute()) {
            if (response.body() != null && response.isSuccessful()) {
                //save the body to a file
                if (!TextUtils.isEmpty(savePath)) {
                    bis = new BufferedInputStream(response.body().byteStream());
                    ImageUtil.save(bis, savePath);

                    return "OK";
                } else {
                    //return the body as text
                    return response.body().string();
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        } finally {
            // Runs whether saving succeeded or threw, so the stream wrapped around the body is
            // always handed to StreamUtils.close.
            StreamUtils.close(bis);
        }
    }
}
