/*
 * Sends order requests to the order server as form-encoded HTTP POSTs through xUtils and hands the
 * raw response text to the caller's RequestCallBack. AVinit sets donut_server, so it must run
 * before createOrder or inquireOrder. Until then donut_server is null, and the request paths would
 * be built from that null value. Each request creates its own HttpUtils instance.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVDonutOrder;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.task.Priority;

import de.greenrobot.event.EventBus;

/**
 * 订单相关的服务
 */
public class DonutOrderService {
    public static final String DONUT_SERVER_TEST="http://orders-test.example/";
    public static String DONUT_SERVER_PUBLIC="http://orders.example/";

    /**
     * Base address for order requests. It ends with a slash so that paths such as
     * order/createOrder can be appended directly. AVinit sets it, and because it is public and
     * non-final, other code may reassign it.
     */
    public static String donut_server;

    private static EventBus eventBus = EventBus.getDefault();

    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVDonutOrder.class);
        donut_server=DONUT_SERVER_PUBLIC;
    }

    /**
     * 创建订单
     * @param productName
     * @param productDes
     * @param amount
     * @param getCoin
     * @param userphone
     * @param payway
     * @param fromPlatform
     * @param fromDetail
     * @param requestCallBack 回调
     */
    public static void createOrder(String productName,String productDes,String amount,
                                   String getCoin,String userphone,String app,String payway,
                                   String fromPlatform,String fromDetail,RequestCallBack<String> requestCallBack){
        RequestParams params = new RequestParams();
        // Marks the request with UI_TOP priority in the xUtils task queue.
        params.setPriority(Priority.UI_TOP);
        // Every value, including amount and getCoin, is sent as a string in the request body under
        // these field names, exactly as the caller passed it.
        params.addBodyParameter("fromPlatform", fromPlatform);
        params.addBodyParameter("fromDetail", fromDetail);
        params.addBodyParameter("productName", productName);
        params.addBodyParameter("productDes", productDes);
        params.addBodyParameter("amount", amount);
        params.addBodyParameter("getCoin", getCoin);
        params.addBodyParameter("userphone",userphone);
        params.addBodyParameter("payway", payway);
        params.addBodyParameter("app",app);

        Debug.printline("ServerURL :" + donut_server+"order/createOrder");
        Debug.printline("fromPlatform:" + fromPlatform + "-" + "fromDetail:" + fromDetail + "-" + "productName:" + productName + "productDes:" + productDes + "-" + "amount:" + amount + "-" + "getCoin:" +
                getCoin + "-" + "userphone:" + userphone + "-" + "payway:" + payway + "-" + "app:" + app);

        HttpUtils http = new HttpUtils();
        // The thread pool size comes from DownloadManager.MAXDOWNLOADTHREAD. A new HttpUtils is
        // created for each call.
        http.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
        http.send(HttpRequest.HttpMethod.POST, donut_server + "order/createOrder", params, requestCallBack);
    }

    /**
     * 查询订单并返回支付信息
     */
    public static void inquireOrder(String orderId,RequestCallBack<String> callBack){
        RequestParams params = new RequestParams();
        params.setPriority(Priority.UI_TOP);
        // The body field is named orderid, in lower case. The callback receives the server's reply
        // as a String.
        params.addBodyParameter("orderid", orderId);
        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
        http.send(HttpRequest.HttpMethod.POST, donut_server + "order/inquireOrder", params, callBack);

    }

}
