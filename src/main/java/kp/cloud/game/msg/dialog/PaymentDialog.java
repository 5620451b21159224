package kp.cloud.game.msg.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import kp.cloud.game.R;
import kp.cloud.game.utils.Logger;

import renranex.game.kit.EventReporter;

import org.json.JSONObject;

public class PaymentDialog extends Dialog {
    private static final String TAG = PaymentDialog.class.getSimpleName();

    /**
     * Used to start the pay app activity and show toasts.
     */
    private final Context mContext;
    private String url;
    private WebView webView;
    /**
     * Set by showDialog; while null, hand-offs finish without notifying anyone.
     */
    private OnPayListener mOnPayListener;

    public interface OnPayListener {
        void payFinish();
    }

    public PaymentDialog(Context context, String url) {
        // Shown with the app's translucent dialog theme.
        super(context, R.style.KpTheme_Translucent_Dialog);
        mContext = context;
        this.url = url;
    }

    public void showDialog(OnPayListener listener) {
        // Set before show(), because the first show() runs onCreate, which can call payFinish
        // straight away through handleUrl.
        mOnPayListener = listener;
        this.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kp_dialog_payment);
        webView = (WebView) findViewById(R.id.webview);
        // Touching outside cancels the dialog without calling payFinish.
        setCanceledOnTouchOutside(true);
        initWebView();
        handleUrl();
    }

    /**
     * 判断如果是weixin://或alipays:// 直接交给系统打开，否则在webview中加载
     */
    private void handleUrl() {
        try {
            // url is assumed non-null here; ThirdMsgHandler rejects empty URLs before creating the
            // dialog.
            if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // If no app handles the scheme, the exception is caught below before the event or
                // payFinish, leaving the dialog open with an empty WebView.
                mContext.startActivity(intent);

                // 事件统计
                String eventName = null;
                if (url.startsWith("weixin://")) {
                    eventName = "THIRDPAY_WXAPP_START";
                } else if (url.startsWith("alipays://")) {
                    eventName = "THIRDPAY_ZFBAPP_START";
                }
                if (eventName != null) {
                    EventReporter.sendEvent(eventName);
                }

                // Only notifies the listener; dismissal is left to it.
                closeDialog();
            } else {
                // Any other scheme, such as https, is loaded in the WebView.
                webView.loadUrl(url);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void closeDialog() {
        if (mOnPayListener != null) {
            mOnPayListener.payFinish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // Needed for the pay pages' scripts and for the "android" interface added below.
        settings.setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        settings.setSupportZoom(true);
        // webview有缩放工具
        settings.setBuiltInZoomControls(true);
        // 隐藏webview的缩放工具
        settings.setDisplayZoomControls(false);
        // With no cache and clearCache(true) below, each dialog fetches pages fresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(false); //禁止访问文件

        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口

        settings.setLoadsImagesAutomatically(true); //支持自动加载图片

        settings.setDefaultTextEncodingName("utf-8");//设置编码格式

        settings.setSavePassword(false);

        // Page scripts can reach JavascriptCallback under the name "android"; only its annotated
        // method is exposed.
        webView.addJavascriptInterface(new JavascriptCallback(), "android");
        webView.clearCache(true); // 清除缓存

        webView.setWebViewClient(new WebViewClient() {
            // Sent as the Referer on each tenpay load, then replaced by that load's URL, so the
            // first load sends this starting value and a later one sends the tenpay URL loaded
            // before it.
            String referer = "https://referer.example";

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default request-based implementation forwards to the String overload below,
                // so all navigations end up there.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info(TAG, "shouldOverrideUrlLoading-" + url);
                try {
                    // Same hand-off as handleUrl; returning true stops the WebView from trying to
                    // load the app scheme itself.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        mContext.startActivity(intent);
                        // 事件统计
                        String eventName = null;
                        if (url.startsWith("weixin://")) {
                            eventName = "THIRDPAY_WXAPP_START";
                        } else if (url.startsWith("alipays://")) {
                            eventName = "THIRDPAY_ZFBAPP_START";
                        }
                        if (eventName != null) {
                            EventReporter.sendEvent(eventName);
                        }

                        closeDialog();
                        return true;
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Pages under this prefix are loaded directly without extra headers.
                if (url.startsWith("https://openapi.alipay.com")) {
                    Logger.info(TAG, "Alipay...");
                    view.loadUrl(url);
                    return true;
                } else if (url.contains("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", referer);
                    view.loadUrl(url, extraHeaders);
                    referer = url;
                    return true;
                } else if (url.contains("payerror.php")) {
                    String msg = getContext().getString(R.string.kp_pay_failed);
                    try {
                        Uri uri = Uri.parse(url);
                        String params = uri.getQueryParameter("msg");
                        msg = URLDecoder.decode(params, "utf-8");
                        Toast.makeText(mContext, getContext().getString(R.string.kp_pay_request_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.error(TAG, "payerror  " + url);
                    return true;
                }
                // All remaining URLs load in this WebView, and returning true keeps them from
                // opening in an outside browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The logged text is always this generic pay-failed string.
                String msg = getContext().getString(R.string.kp_pay_failed);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri url = request.getUrl();
                    // 事件统计
                    String eventName = null;
                    // The event name stays null for failures on any scheme other than the two
                    // pay-app schemes.
                    if (url.toString().startsWith("weixin://")) {
                        eventName = "THIRDPAY_WX_ERROR";
                    } else if (url.toString().startsWith("alipays://")) {
                        eventName = "THIRDPAY_ZFB_ERROR";
                    }
                    JSONObject object = null;
                    // getErrorCode and getDescription are API 23 methods, so below API 23 no
                    // details object is attached.
                    if (error != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        object = new JSONObject();
                        try {
                            object.put("errcode", error.getErrorCode());
                            object.put("errmsg", error.getDescription());
                        } catch (Exception e) {
                        }
                    }
                    EventReporter.sendEvent(eventName, object);
                }
                Logger.error(TAG, "onReceivedError: " + msg + "\n");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // 屏蔽JS警告框
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true tells the WebView the alert was handled, so no alert dialog is
                // shown.
                return true;
            }
        });
    }

    /**
     * Object exposed to page scripts as "android"; its paySuccess entry takes a result code, order
     * number and pay type, and does nothing with them.
     */
    class JavascriptCallback {
        @JavascriptInterface
        public void paySuccess(String resultCode, String orderNo, String payType) {

        }
    }
}
