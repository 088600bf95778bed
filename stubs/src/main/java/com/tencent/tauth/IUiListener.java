// Stand-in for com.tencent.tauth.IUiListener of the QQ open SDK: told the result of a request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
