package co.syvelix.data.repository;

import co.syvelix.data.model.service.ProductType;

/**
 * Callback of an MFA (SMS verification) check of an account: onVerified once the account is
 * verified (directly or after the two-factor dialog), onError when the check or the verification
 * fails, and onCheckCompleted when the check itself has finished.
 */
public interface MFAVerificationHandler {
    void onVerified(ProductType productType);

    void onError(Throwable t);

    void onCheckCompleted();
}
