/*
 * Forwards multi-factor steps to the MFA API (sending a code to a consumer, verifying a submitted
 * code, and checking a consumer against a device token) and returns each observable unchanged.
 */
package co.syvelix.data.repository

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.service.MfaApi
import co.syvelix.data.service.MfaVerifyRequest
import io.reactivex.Observable

class MfaRepository(private val mfaApi:MfaApi) {

	fun verifyMFA(request: MfaVerifyRequest): Observable<ApiResult<Unit>> {
		return  mfaApi.getMfaVerification(request)
	}

	fun sendMFA(consumerId: Int): Observable<ApiResult<Unit>> {
		return mfaApi.getMfaSendCode(consumerId)
	}

  fun checkMFA(consumerId: Int, deviceToken: String): Observable<ApiResult<Unit>> {
    return mfaApi.checkMfa(consumerId, deviceToken)
  }
}
