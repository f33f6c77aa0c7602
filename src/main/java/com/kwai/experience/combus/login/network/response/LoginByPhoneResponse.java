/*
 * Phone-login reply; adds nothing to BaseLoginResponse's fields.
 */
package com.kwai.experience.combus.login.network.response;

public class LoginByPhoneResponse extends BaseLoginResponse {
}
