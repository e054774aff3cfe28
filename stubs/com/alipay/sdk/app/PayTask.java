// Stand-in for Alipay's PayTask (plain stand-in, no payment here): pay() answers unpaid (6001, user cancelled) unless a test sets testAnswersPaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    // Only a test sets this: the next pay() answers paid (9000), then it is false again.
    public static boolean testAnswersPaid = false;

    /**
     * The activity is ignored in this stub, while Alipay's PayTask uses it to show its payment
     * page.
     */
    public PayTask(Activity activity) {
    }

    // Blocking, as the SDK's; result "resultStatus={..};result={..};memo={..}".
    public String pay(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            if (testAnswersPaid) {
                testAnswersPaid = false;
                return "resultStatus={9000};result={" + orderInfo + "};memo={}";
            }
        }
        return "resultStatus={6001};result={};memo={用户中途取消}";
    }
}
