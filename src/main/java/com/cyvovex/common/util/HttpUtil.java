/*
 * Sends HTTP requests, returns response bodies as strings, and reports whether the device has a
 * connected network. Two client stacks are used. Apache HttpClient serves getVersionData, httpGet
 * and httpPost, which carry query or form-encoded parameters. HttpURLConnection serves httpPatch,
 * httpPut and httpPostConnection, which send a JSON string body and then pass the connection to
 * readResponse. Every request builds its own client or connection, so an instance keeps only the
 * two timeout constants between calls. The instance methods return null on a non-200 status, while
 * the static getVersionData returns whatever body it receives.
 */
package com.cyvovex.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    Context mContext;
    String mFilePath;
    String mUploadUrl;

    /**
     * 获得正式版本数据
     * @param url    获得版本数据的url
     * @return        返回版本数据
     * @throws IOException
     */
    public static String getVersionData(CharSequence url) throws ClientProtocolException, IOException
    {
        // Stays empty when the response has no entity or when the request fails with a
        // ClientProtocolException.
        String responseData = "";
        //1. 获得HttpUriRequest
        HttpGet httpGet    = new HttpGet(url.toString());
        //2. 获得HttpClient
        HttpClient httpClient = new DefaultHttpClient();
        HttpEntity httpEntity = null;

        try {
            //3. 执行httpClient获得HttpResponse
            HttpResponse httpResponse = httpClient.execute(httpGet);
            //4. 获得httpEntity，连接服务器和java程序之间的桥梁，类似Word和剪贴板之间的关系。
            //获得httpEntity之后，可以使用很简单的方式获得文本数据、文本流和字节数组。
            //也可以把HttpEntity写到文件输出流里面。
            httpEntity = httpResponse.getEntity();
            //5. 把数据转换为String
            if(httpEntity != null){
                responseData = convertStreamToString(httpEntity.getContent());
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so this catch must stay before the
            // IOException one; such failures are only printed and an empty string is returned.
            e.printStackTrace();
        } catch (IOException e) {
            // Rethrown to the caller; the finally block still shuts the connection manager down
            // first.
            throw e;
        }finally{
            //6. 强制关闭连接，防止资源浪费。ConnectionManager
            httpClient.getConnectionManager().shutdown();
        }

        // No status code is checked, so the body of any status comes back the same way as a 200
        // body.
        return responseData;
    }

    /**
     * 从InputStream中读取数据转换为String返回
     * @param inputStream
     * @return
     */
    public static String convertStreamToString(InputStream inputStream) {
        BufferedReader bufferReader = null;
        // Decodes the stream as UTF-8 through a 512 KB read buffer.
        try {
            // 使用的UTF-8的编码集，使用了读的缓冲区
            bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 512 * 1024);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // 使用了写的缓冲区。
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        try {
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = bufferReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // A read error ends the loop silently, and the text read so far is still returned.
            e.getMessage();
        } finally {
            // Both the raw stream and the reader are closed here, so callers must not reuse the
            // stream they passed in.
            try {
                inputStream.close();
                bufferReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }
    /**
     * 获取网络状态，wifi,net,无网络
     *
     * @param context   上下文
     * @return 无网络返回false, 否则-true
     */
    public static boolean checkNetWorkStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // below.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True for any connected active network, Wi-Fi or mobile; a network that is still
        // connecting gives false.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static boolean checkNetWorkByWiFi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Same test as checkNetWorkStatus but also requires the active network to be Wi-Fi, so a
        // connected mobile network returns false.
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both timeouts are 20 000 ms. httpPost sets them on its HttpClient params, and the
     * HttpURLConnection methods use them as read and connect timeouts. httpGet and getVersionData
     * set no timeout.
     */
    final int REQUEST_TIMEOUT = 20 * 1000;//设置请求超时20秒钟
    final int SO_TIMEOUT = 20 * 1000;  //设置等待数据超时时间20秒钟
    /**
     * 发送一个http的patch请求
     * @param url
     * @param data
     * @param token
     * @return
     * @throws IOException
     */
    public String httpPatch(String url, String data, String token) throws  IOException {
        HttpURLConnection httpUrlConnenction = null;
        // getBytes uses the platform default charset, which is UTF-8 on Android; null data throws
        // here before any connection is opened.
        byte[] mData = data.getBytes();

        URL uri = new URL(url);
        httpUrlConnenction = (HttpURLConnection) uri
                .openConnection();
        httpUrlConnenction.setReadTimeout(REQUEST_TIMEOUT);
        httpUrlConnenction.setConnectTimeout(SO_TIMEOUT);
        httpUrlConnenction.setDoOutput(true);// 发送请求体需要设置此参数
        httpUrlConnenction.setUseCaches(false);
        httpUrlConnenction.setRequestMethod("PATCH");
        httpUrlConnenction.setInstanceFollowRedirects(true);// 自动跟随重定向

        httpUrlConnenction.setRequestProperty("Content-Type",
                "application/json");
        httpUrlConnenction.setRequestProperty("Authorization",token);
        // Method and headers must be set before connect; after it the body goes out through
        // getOutputStream.
        httpUrlConnenction.connect();

        DataOutputStream dop = new DataOutputStream(
                httpUrlConnenction.getOutputStream());

        try {
            dop.write(mData);
            dop.flush();
            dop.close();
        } catch (IOException e) {
            // A failed write is only printed, and the method still goes on to read the response.
            e.printStackTrace();
        }
        return readResponse(httpUrlConnenction);
    }

    /**
     * Reads the response of a connection that has sent its request: the body on 200, null on any
     * other code. The connection is closed either way, also when reading it throws.
     */
    private String readResponse(HttpURLConnection httpUrlConnenction) throws IOException {
        String responseMsg = null;

        try {
            // getResponseCode waits for the reply, so an unreachable server or a timeout surfaces
            // here as IOException, and the finally block still disconnects.
            int responseCode = httpUrlConnenction.getResponseCode();//结果代码200表示成功，其它为失败
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream httpIn = httpUrlConnenction.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                int ch;
                byte[] data2 = new byte[1024];
                // Copies the body in 1024-byte chunks; read returns the count it filled, so only
                // ch bytes are written each pass.
                while ((ch = httpIn.read(data2)) != -1) {
                    buf.write(data2, 0, ch);
                }
                httpIn.close();
                buf.close();

                // Bytes are decoded with the platform default charset, not with any charset from
                // the response's Content-Type.
                responseMsg = new String(buf.toByteArray());
            }
        } finally {
            httpUrlConnenction.disconnect();
        }
        return responseMsg;
    }

    /**
     * 发送一个http的get请求
     * @param url
     * @param params
     * @return
     */
    public String httpGet(String url, List<NameValuePair> params) {
        // Delegates with an empty token, so an Authorization header with an empty value is still
        // sent.
        return httpGet(url,params,"");
    }

    /**
     *发送httpGet请求
     * @param url            查询http的url
     * @param params            url后面跟随的参数
     * @param token            查询http url的授权码
     * @return                JSONObject的String形式
     */
    public String httpGet(String url, List<NameValuePair> params, String token) {
        String responseStr = null;
        String parma = "?";
        HttpClient httpClient = new DefaultHttpClient();
        try {
            for (int i = 0; i < params.size(); i++) {
                if (i == 0) {
                    parma = url + "?" + URLEncodedUtils.format(params.subList(i, i + 1), "UTF-8");
                    url = parma;
                } else {
                    parma = url + "&" + URLEncodedUtils.format(params.subList(i, i + 1), "UTF-8");
                    url = parma;
                }
            }

            HttpGet getRequest = new HttpGet(url);
            getRequest.addHeader("Authorization", token);

            HttpResponse response = httpClient.execute(getRequest);
            StatusLine statusLine = response.getStatusLine();
            // Only a 200 body is returned. Any other status, or any exception such as a null
            // params list or an unreachable host, leaves the result null.
            if(statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {
                responseStr = EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return responseStr;
    }

    /**
     * 发送httpPost请求服务器
     * @param url            http请求的url
     * @param params            http的参数
     * @return            返回服务器的数据形式
     */
    public String httpPost(String url, List<NameValuePair> params) {
        // Delegates with an empty token, as the httpGet overload does.
        return httpPost(url,params,"");
    }

    /**
     * 发送httpPost请求服务器
     * @param url            http请求的url
     * @param params            http的参数
     * @param token            查询http的url的authorization
     * @return            返回服务器的数据形式
     */
    public String httpPost(String url, List<NameValuePair> params,String token) {
        String responseStr = null;

        DefaultHttpClient httpClient = null;
        try {
            HttpPost httpPost = null;
            try {
                httpPost = new HttpPost(url);
                httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
                httpPost.addHeader("Authorization", token);
                //添加请求数据的格式形式 ,不要setHeader来设置请求的格式
                HttpEntity postEntity = new UrlEncodedFormEntity(params, "UTF-8");
                // The form entity encodes the pairs as UTF-8 key=value text joined by '&'.
                httpPost.setEntity(postEntity);
                //设置请求超时
                HttpParams httpParams = httpPost.getParams();
                // Timeouts go on the request's params object, and that same object is passed to
                // the client constructor below.
                HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

                //使用指定的http参数
                httpClient = new DefaultHttpClient(httpParams);
                HttpResponse response = httpClient.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    HttpEntity entity = response.getEntity();                //获取httpEntity
                    responseStr = EntityUtils.toString(entity);            //获取httpEntity的响应信息
                }

            } catch (Exception e) {
                // Any failure, whether building the entity or executing the request, is swallowed
                // and null is returned.
                e.getMessage();
            }

        } finally {
            //关闭连接
            if (httpClient != null) {
                // The client is created only after the entity is built, so it can still be null
                // when an earlier step fails.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return responseStr;

    }

    /**
     * 发送一个http的put请求
     * @param url
     * @param data
     * @param token
     * @return
     * @throws IOException
     */
    public String httpPut(String url, String data,String token) throws IOException {
        HttpURLConnection httpUrlConnenction = null;
        // Platform-default charset as in httpPatch; null data throws before connecting.
        byte[] mData = data.getBytes();

        URL uri = new URL(url);
        httpUrlConnenction = (HttpURLConnection) uri
                .openConnection();
        httpUrlConnenction.setReadTimeout(REQUEST_TIMEOUT);
        httpUrlConnenction.setConnectTimeout(SO_TIMEOUT);
        httpUrlConnenction.setDoOutput(true);// 发送请求体需要设置此参数
        httpUrlConnenction.setUseCaches(false);
        httpUrlConnenction.setRequestMethod("PUT");
        httpUrlConnenction.setInstanceFollowRedirects(true);// 自动跟随重定向

        httpUrlConnenction.setRequestProperty("Content-Type",
                    "application/json");
        httpUrlConnenction.setRequestProperty("Authorization",token);
        // Same sequence as httpPatch but with PUT: headers, connect, write the JSON body, then
        // readResponse returns the 200 body or null.
        httpUrlConnenction.connect();

        DataOutputStream dop = new DataOutputStream(
                httpUrlConnenction.getOutputStream());

        try {
            dop.write(mData);
            dop.flush();
            dop.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readResponse(httpUrlConnenction);
    }

    public String httpPostConnection(String url, String data) throws IOException {
        // Delegates with an empty Authorization value.
        return httpPostConnection(url,data,"");
    }
    /**
     * Sends data as a JSON POST body over HttpURLConnection. Unlike httpPost, no form encoding is
     * applied, and the reply goes through readResponse.
     */
    public String httpPostConnection(String url, String data,String token) throws IOException {
        HttpURLConnection httpUrlConnenction = null;
        byte[] mData = data.getBytes();

        URL uri = new URL(url);
        httpUrlConnenction = (HttpURLConnection) uri
                .openConnection();
        httpUrlConnenction.setReadTimeout(REQUEST_TIMEOUT);
        httpUrlConnenction.setConnectTimeout(SO_TIMEOUT);
        httpUrlConnenction.setDoOutput(true);// 这是使用POST请求需要设置参数
        httpUrlConnenction.setUseCaches(false);
        httpUrlConnenction.setRequestMethod("POST");
        httpUrlConnenction.setInstanceFollowRedirects(true);// 自动跟随重定向

        httpUrlConnenction.setRequestProperty("Content-Type",
                "application/json");
        httpUrlConnenction.setRequestProperty("Authorization",token);
        httpUrlConnenction.connect();

        DataOutputStream dop = new DataOutputStream(
                httpUrlConnenction.getOutputStream());

        try {
            dop.write(mData);
            dop.flush();
            dop.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readResponse(httpUrlConnenction);
    }
}
