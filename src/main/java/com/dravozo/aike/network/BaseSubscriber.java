package com.dravozo.aike.network;

import android.util.Log;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer for the {code, message, data} envelope ({@link BaseResult}): code 0 calls onSuccess
 * (data may be null); any other code, or none, calls onError with the server's code and message.
 * Transport failures map to the local codes 995-999, as in BaseDXSubscriber. onFinish follows
 * once, from onComplete or after a transport failure.
 * Written in Java so that subclasses may declare the response parameter as T or T?.
 */
public abstract class BaseSubscriber<T> implements Observer<BaseResult<T>> {
    /** 无网络连接 */
    private static final int CODE_NO_NETWORK = 995;
    /** 网络的URL地址有问题 */
    private static final int CODE_UN_KNOWN_HOST = 996;
    /** 请求超时 */
    private static final int CODE_SOCKET_TIMEOUT = 997;
    /** 网络连接有误 */
    private static final int CODE_CONNECT = 998;
    /** 其他-网络连接失败 */
    private static final int CODE_OTHER_ERROR = 999;

    protected abstract void onStart(Disposable d);

    protected abstract void onFinish();

    protected abstract void onSuccess(int code, T response);

    protected abstract void onError(int code, String message);

    @Override
    public void onSubscribe(Disposable d) {
        onStart(d);
    }

    @Override
    public void onNext(BaseResult<T> result) {
        Integer code = result.getCode();
        if (code == null) {
            onError(-1, "-1");
        } else if (code != 0) {
            onError(code, result.getMessage() == null ? "" : result.getMessage());
        } else {
            onSuccess(code, result.getData());
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e("HTTP", String.valueOf(e));
        // The no-network check runs first, so it wins over the exception type.
        if (NetStateMonitor.getInstance().getCurrentNetState() == NetStateMonitor.NetState.NETWORK_NOT_FIND) {
            onError(CODE_NO_NETWORK, "无网络连接");
        } else if (e instanceof SocketTimeoutException) {
            onError(CODE_SOCKET_TIMEOUT, "网络请求超时，请稍后重试");
        } else if (e instanceof ConnectException || e instanceof HttpException || e instanceof IllegalStateException) {
            onError(CODE_CONNECT, "网络连接有误，请稍后重试");
        } else if (e instanceof UnknownHostException) {
            onError(CODE_UN_KNOWN_HOST, "网络连接地址有误，请稍后重试");
        } else {
            onError(CODE_OTHER_ERROR, "网络连接失败，请稍后重试");
        }
        // No onComplete follows an error, so the request ends here.
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
