/*
 * Reports an HttpToken on successful login, or a failure without details.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.utils.HttpToken;

public interface INoAccountLoginCallback {

    void loginSuccess(HttpToken httpToken);

    void loginFail();
}
