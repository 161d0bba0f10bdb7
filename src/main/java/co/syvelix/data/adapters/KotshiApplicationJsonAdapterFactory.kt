/*
 * Supplies Moshi with generated Kotshi adapters for the app's model classes through one central
 * lookup. Moshi calls create with a requested type, its qualifier annotations and itself. The
 * method turns down any annotated request, reduces the type to its raw class and matches that
 * class against a fixed table, building the paired adapter or returning null. A null result lets
 * Moshi try its next factory or its built-in adapters. No state is kept between calls: each match
 * builds a new adapter instance, and some adapters are given the calling Moshi while others take
 * no arguments.
 */
package co.syvelix.data.adapters

import co.syvelix.data.model.pojo.deals.KotshiDealsMessagingModelJsonAdapter
import co.syvelix.data.model.pojo.referfriend.KotshiContactInfoEmailJsonAdapter
import co.syvelix.data.model.pojo.referfriend.KotshiContactInfoModelMetadataJsonAdapter
import co.syvelix.data.model.pojo.referfriend.KotshiContactInfoPhoneJsonAdapter
import co.syvelix.data.model.pojo.referfriend.KotshiReferAFriendModelJsonAdapter
import co.syvelix.data.model.pojo.referfriend.KotshiRefereeDetailsJsonAdapter
import co.syvelix.data.model.pojo.referfriend.KotshiReferrerDetailsResponseJsonAdapter
import co.syvelix.data.model.pojo.search.KotshiSearchHistoryEntryJsonAdapter
import co.syvelix.data.model.pojo.search.KotshiSearchHistoryEntryWrapperJsonAdapter
import co.syvelix.data.model.pojo.tapandzip.KotshiTapAndZipBeforeActivationContentModelJsonAdapter
import co.syvelix.data.model.pojo.tapandzip.KotshiTapAndZipContentExperimentModelJsonAdapter
import co.syvelix.data.model.pojo.tapandzip.KotshiTapAndZipContentModelJsonAdapter
import co.syvelix.data.model.pojo.tapandzip.KotshiTapAndZipInitialBenefitsItemContentModelJsonAdapter
import co.syvelix.data.model.pojo.tapandzip.KotshiTapAndZipTermsAndConditionsContentModelJsonAdapter
import co.syvelix.data.model.pojo.vcn.KotshiDealJsonAdapter
import co.syvelix.data.model.pojo.vcn.KotshiDealsWrapperJsonAdapter
import co.syvelix.data.model.pojo.vcn.KotshiMerchantDetailsJsonAdapter
import co.syvelix.data.model.pojo.vcn.KotshiMerchantResponseFacetsJsonAdapter
import co.syvelix.data.model.pojo.vcn.KotshiMerchantResponseFacetsVCNJsonAdapter
import co.syvelix.data.model.pojo.vcn.KotshiMerchantResponseJsonAdapter
import co.syvelix.data.model.pojo.vcn.KotshiVCNErrorMessageContentJsonAdapter
import co.syvelix.data.model.pojo.vcn.KotshiVCNMessagingErrorsModelJsonAdapter
import co.syvelix.data.model.pojo.vcn.KotshiVCNToolTipMessagesJsonAdapter
import co.syvelix.data.model.service.KotshiAddressJsonAdapter
import co.syvelix.data.model.service.KotshiBankAccountJsonAdapter
import co.syvelix.data.model.service.KotshiCardDataJsonAdapter
import co.syvelix.data.model.service.KotshiCardDetailsJsonAdapter
import co.syvelix.data.model.service.KotshiCategoryIconJsonAdapter
import co.syvelix.data.model.service.KotshiCategoryJsonAdapter
import co.syvelix.data.model.service.KotshiCustomerJsonAdapter
import co.syvelix.data.model.service.KotshiDigitalWalletTokenJsonAdapter
import co.syvelix.data.model.service.KotshiDigitalWalletToken_DeviceJsonAdapter
import co.syvelix.data.model.service.KotshiDigitalWalletToken_TokenServiceProviderJsonAdapter
import co.syvelix.data.model.service.KotshiErrorResponseJsonAdapter
import co.syvelix.data.model.service.KotshiMerchantJsonAdapter
import co.syvelix.data.model.service.KotshiMerchant_BranchJsonAdapter
import co.syvelix.data.model.service.KotshiMerchant_Branch_MerchantAddressJsonAdapter
import co.syvelix.data.model.service.KotshiRefLinkJsonAdapter
import co.syvelix.data.model.service.KotshiRemotePreferencesJsonAdapter
import co.syvelix.data.model.service.KotshiRepaymentMethodJsonAdapter
import co.syvelix.data.model.service.KotshiStatementJsonAdapter
import co.syvelix.data.model.service.KotshiStoresGeoResponseJsonAdapter
import co.syvelix.data.model.service.KotshiStoresMerchantQueryResponseJsonAdapter
import co.syvelix.data.model.service.KotshiTransactionJsonAdapter
import co.syvelix.data.model.service.KotshiVirtualCardCreateResponseJsonAdapter
import co.syvelix.data.model.service.KotshiVirtualCardGetResponseJsonAdapter
import co.syvelix.data.model.service.KotshiVirtualCardJsonAdapter
import co.syvelix.data.model.service.KotshiVirtualCardTokenizeRequestJsonAdapter
import co.syvelix.data.model.service.KotshiVirtualCardTokenizeResponseDataJsonAdapter
import co.syvelix.data.model.service.KotshiVirtualCardTokenizeResponseJsonAdapter
import co.syvelix.data.model.service.KotshiVirtualCardTokenizeUserAddressJsonAdapter
import co.syvelix.data.model.service.KotshiVirtualCardUserAccessTokenResponseJsonAdapter
import co.syvelix.data.model.service.KotshiWebPropertiesResponseJsonAdapter
import co.syvelix.data.model.service.checkout.instore.KotshiInStoreCheckoutOrderResponseJsonAdapter
import co.syvelix.data.model.service.checkout.instore.KotshiInstoreCheckoutOrderRequestJsonAdapter
import co.syvelix.data.model.service.checkout.qr.KotshiQrChargePostRequestJsonAdapter
import co.syvelix.data.model.service.checkout.qr.KotshiQrChargePostResponseJsonAdapter
import co.syvelix.data.model.service.checkout.qr.KotshiQrCheckoutOrderResponseJsonAdapter
import co.syvelix.data.model.service.checkout.qr.KotshiQrCheckoutOrderResponse_ChargeJsonAdapter
import co.syvelix.data.model.service.checkout.qr.KotshiQrCheckoutOrderResponse_ConfigJsonAdapter
import co.syvelix.data.model.service.checkout.qr.KotshiQrCheckoutOrderResponse_MediaJsonAdapter
import co.syvelix.data.model.service.checkout.qr.KotshiQrCheckoutOrderResponse_QrOrderResponseJsonAdapter
import co.syvelix.data.model.service.checkout.qr.KotshiQrOrderItemJsonAdapter
import co.syvelix.data.model.service.checkout.qr.KotshiShippingJsonAdapter
import co.syvelix.data.model.service.checkout.qr.KotshiShippingTrackingJsonAdapter
import co.syvelix.data.model.service.instore.KotshiCheckoutTokenJsonAdapter
import co.syvelix.data.model.service.instore.KotshiErrorMessageJsonAdapter
import co.syvelix.data.model.service.reward.KotshiRewardActivityJsonAdapter
import co.syvelix.data.model.service.reward.KotshiRewardActivityResponseJsonAdapter
import co.syvelix.data.model.service.reward.KotshiRewardActivitySectionJsonAdapter
import co.syvelix.data.model.service.reward.KotshiRewardBalanceJsonAdapter
import co.syvelix.data.model.service.reward.KotshiRewardFeedJsonAdapter
import co.syvelix.data.model.service.reward.KotshiRewardFeedResponseJsonAdapter
import co.syvelix.data.model.service.reward.KotshiRewardFeedSectionJsonAdapter
import co.syvelix.data.model.service.reward.KotshiRewardRedeemRequestJsonAdapter
import co.syvelix.data.model.service.reward.KotshiRewardRedeemResponseJsonAdapter
import co.syvelix.data.model.service.sdk.KotshiAuthSDKRequestJsonAdapter
import co.syvelix.data.model.service.sdk.KotshiAuthSDKResponseJsonAdapter
import co.syvelix.data.model.service.wallet.KotshiAccountJsonAdapter
import co.syvelix.data.model.service.wallet.KotshiAccountTypeJsonAdapter
import co.syvelix.data.model.service.wallet.KotshiAccountV3JsonAdapter
import co.syvelix.data.model.service.wallet.KotshiAccountsV3ResponseJsonAdapter
import co.syvelix.data.model.service.wallet.KotshiApplicationJsonAdapter
import co.syvelix.data.model.service.wallet.KotshiArrearsJsonAdapter
import co.syvelix.data.model.service.wallet.KotshiBalanceJsonAdapter
import co.syvelix.data.model.service.wallet.KotshiFeesJsonAdapter
import co.syvelix.data.model.service.wallet.KotshiOfferJsonAdapter
import co.syvelix.data.model.service.wallet.KotshiRepaymentScheduleJsonAdapter
import co.syvelix.data.model.service.wallet.KotshiUnlockEligibilityJsonAdapter
import co.syvelix.data.model.service.wallet.KotshiUnlockEligibility_ResultJsonAdapter
import co.syvelix.data.model.service.wallet.KotshiWalletJsonAdapter
import co.syvelix.data.model.webview.KotshiHandoffErrorJsonAdapter
import co.syvelix.data.model.webview.KotshiHandoffJsonAdapter
import co.syvelix.data.model.webview.KotshiSignInPropertiesJsonAdapter
import co.syvelix.data.model.webview.KotshiSignUpPropertiesJsonAdapter
import co.syvelix.data.model.webview.KotshiUserCredentialJsonAdapter
import co.syvelix.data.model.webview.KotshiWebViewNavItemJsonAdapter
import co.syvelix.data.service.KotshiMerchantSearchItemJsonAdapter
import co.syvelix.util.KotshiVirtualCardErrorResponseJsonAdapter
import co.syvelix.view.common.KotshiInfoDialogModelJsonAdapter
import co.syvelix.view.giftcards.KotshiGiftcardOrderJsonAdapter
import co.syvelix.view.giftcards.KotshiGiftcardPollRequestJsonAdapter
import co.syvelix.view.giftcards.data.KotshiGiftcardStatusResponseJsonAdapter
import co.syvelix.view.giftcards.data.KotshiGiftcardStatusResponse_GiftingOptionJsonAdapter
import co.syvelix.view.mfa.KotshiErrorMessageModelJsonAdapter
import co.syvelix.view.shop.browser.KotshiFillrDumpCartInfoJsonAdapter
import co.syvelix.view.shop.browser.KotshiFillrDumpCartInfo_FillrDumpCartItemsJsonAdapter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Type

import se.ansman.kotshi.NamedJsonAdapter

/**
 * Declared as an object, so there is one shared instance and it has no fields. It extends
 * ApplicationJsonAdapterFactory and overrides only create. Moshi consults it only after it has
 * been added to a Moshi builder as a factory.
 */
object KotshiApplicationJsonAdapterFactory : ApplicationJsonAdapterFactory() {
  /**
   * Moshi calls this when it needs an adapter for type. The contract is to return an adapter for
   * exactly that type and annotation set, or null to pass. The return type is JsonAdapter<*>? even
   * though every adapter built below is a NamedJsonAdapter, so callers see only the general Moshi
   * adapter type.
   */
  public override fun create(
    type: Type,
    annotations: Set<Annotation>,
    moshi: Moshi
  ): JsonAdapter<*>? {
    // Any qualifier annotation makes the factory step aside, so every adapter below is handed out
    // only for unqualified requests. For example, a request for Address with an empty set gets
    // KotshiAddressJsonAdapter, while the same request carrying one qualifier gets null here and
    // Moshi keeps looking elsewhere.
    if (annotations.isNotEmpty()) {
      return null
    }
    // Types.getRawType reduces the requested type to a Class, dropping generic arguments, so a
    // parameterized form still matches on its raw class. The when compares Class objects by
    // equality, which is exact: a subclass of a listed class does not match and falls to null. The
    // local is typed NamedJsonAdapter<*>?, so a branch whose adapter is not a NamedJsonAdapter
    // will not compile.
    val adapter: NamedJsonAdapter<*>? = when (Types.getRawType(type)) {
      // Entries with empty parentheses call a no-argument constructor. If a model changes and its
      // adapter's constructor changes with it, the call here must be changed to match, or this
      // file stops compiling.
      co.syvelix.data.model.pojo.deals.DealsMessagingModel::class.java ->  KotshiDealsMessagingModelJsonAdapter()
      co.syvelix.data.model.pojo.referfriend.ContactInfoEmail::class.java ->  KotshiContactInfoEmailJsonAdapter()
      co.syvelix.data.model.pojo.referfriend.ContactInfoModelMetadata::class.java ->  KotshiContactInfoModelMetadataJsonAdapter()
      co.syvelix.data.model.pojo.referfriend.ContactInfoPhone::class.java ->  KotshiContactInfoPhoneJsonAdapter()
      co.syvelix.data.model.pojo.referfriend.ReferAFriendModel::class.java ->  KotshiReferAFriendModelJsonAdapter()
      // From here on some adapters receive moshi, which is the same instance that called create.
      // It is passed straight through, and nothing is cached in this object.
      co.syvelix.data.model.pojo.referfriend.RefereeDetails::class.java ->  KotshiRefereeDetailsJsonAdapter(moshi)
      co.syvelix.data.model.pojo.referfriend.ReferrerDetailsResponse::class.java ->  KotshiReferrerDetailsResponseJsonAdapter(moshi)
      co.syvelix.data.model.pojo.search.SearchHistoryEntry::class.java ->  KotshiSearchHistoryEntryJsonAdapter(moshi)
      co.syvelix.data.model.pojo.search.SearchHistoryEntryWrapper::class.java ->  KotshiSearchHistoryEntryWrapperJsonAdapter(moshi)
      co.syvelix.data.model.pojo.tapandzip.TapAndZipBeforeActivationContentModel::class.java ->  KotshiTapAndZipBeforeActivationContentModelJsonAdapter(moshi)
      co.syvelix.data.model.pojo.tapandzip.TapAndZipContentExperimentModel::class.java ->  KotshiTapAndZipContentExperimentModelJsonAdapter(moshi)
      co.syvelix.data.model.pojo.tapandzip.TapAndZipContentModel::class.java ->  KotshiTapAndZipContentModelJsonAdapter(moshi)
      // The TapAndZip group mixes constructor forms: the three entries above receive moshi, while
      // this one and the next take no arguments. A maintainer therefore cannot copy one line's
      // form onto its neighbour.
      co.syvelix.data.model.pojo.tapandzip.TapAndZipInitialBenefitsItemContentModel::class.java ->  KotshiTapAndZipInitialBenefitsItemContentModelJsonAdapter()
      co.syvelix.data.model.pojo.tapandzip.TapAndZipTermsAndConditionsContentModel::class.java ->  KotshiTapAndZipTermsAndConditionsContentModelJsonAdapter()
      co.syvelix.data.model.pojo.vcn.Deal::class.java ->  KotshiDealJsonAdapter(moshi)
      co.syvelix.data.model.pojo.vcn.DealsWrapper::class.java ->  KotshiDealsWrapperJsonAdapter(moshi)
      co.syvelix.data.model.pojo.vcn.MerchantDetails::class.java ->  KotshiMerchantDetailsJsonAdapter(moshi)
      // MerchantResponseFacets and MerchantResponseFacetsVCN are separate classes with separate
      // adapters. Because matching is exact, each request gets only its own adapter even though
      // the names overlap.
      co.syvelix.data.model.pojo.vcn.MerchantResponseFacets::class.java ->  KotshiMerchantResponseFacetsJsonAdapter(moshi)
      co.syvelix.data.model.pojo.vcn.MerchantResponseFacetsVCN::class.java ->  KotshiMerchantResponseFacetsVCNJsonAdapter()
      co.syvelix.data.model.pojo.vcn.MerchantResponse::class.java ->  KotshiMerchantResponseJsonAdapter(moshi)
      co.syvelix.data.model.pojo.vcn.VCNErrorMessageContent::class.java ->  KotshiVCNErrorMessageContentJsonAdapter()
      co.syvelix.data.model.pojo.vcn.VCNMessagingErrorsModel::class.java ->  KotshiVCNMessagingErrorsModelJsonAdapter(moshi)
      co.syvelix.data.model.pojo.vcn.VCNToolTipMessages::class.java ->  KotshiVCNToolTipMessagesJsonAdapter()
      co.syvelix.data.model.service.Address::class.java ->  KotshiAddressJsonAdapter()
      co.syvelix.data.model.service.BankAccount::class.java ->  KotshiBankAccountJsonAdapter()
      co.syvelix.data.model.service.CardData::class.java ->  KotshiCardDataJsonAdapter()
      co.syvelix.data.model.service.CardDetails::class.java ->  KotshiCardDetailsJsonAdapter()
      co.syvelix.data.model.service.CategoryIcon::class.java ->  KotshiCategoryIconJsonAdapter()
      co.syvelix.data.model.service.Category::class.java ->  KotshiCategoryJsonAdapter()
      co.syvelix.data.model.service.Customer::class.java ->  KotshiCustomerJsonAdapter(moshi)
      co.syvelix.data.model.service.DigitalWalletToken::class.java ->  KotshiDigitalWalletTokenJsonAdapter(moshi)
      // A nested class is keyed by its own Class object, written Outer.Inner, and pairs with an
      // adapter whose name joins the levels with an underscore. A request for DigitalWalletToken
      // never returns the Device adapter, because each class is looked up on its own.
      co.syvelix.data.model.service.DigitalWalletToken.Device::class.java ->  KotshiDigitalWalletToken_DeviceJsonAdapter()
      co.syvelix.data.model.service.DigitalWalletToken.TokenServiceProvider::class.java ->  KotshiDigitalWalletToken_TokenServiceProviderJsonAdapter()
      co.syvelix.data.model.service.ErrorResponse::class.java ->  KotshiErrorResponseJsonAdapter(moshi)
      co.syvelix.data.model.service.Merchant::class.java ->  KotshiMerchantJsonAdapter(moshi)
      co.syvelix.data.model.service.Merchant.Branch::class.java ->  KotshiMerchant_BranchJsonAdapter(moshi)
      // Two levels of nesting follow the same rule. The key is Merchant.Branch.MerchantAddress,
      // and the adapter name joins all three levels with underscores. This adapter takes no
      // arguments, while the adapter for the enclosing Merchant.Branch takes moshi.
      co.syvelix.data.model.service.Merchant.Branch.MerchantAddress::class.java ->  KotshiMerchant_Branch_MerchantAddressJsonAdapter()
      co.syvelix.data.model.service.RefLink::class.java ->  KotshiRefLinkJsonAdapter()
      co.syvelix.data.model.service.RemotePreferences::class.java ->  KotshiRemotePreferencesJsonAdapter(moshi)
      co.syvelix.data.model.service.RepaymentMethod::class.java ->  KotshiRepaymentMethodJsonAdapter(moshi)
      co.syvelix.data.model.service.Statement::class.java ->  KotshiStatementJsonAdapter(moshi)
      co.syvelix.data.model.service.StoresGeoResponse::class.java ->  KotshiStoresGeoResponseJsonAdapter(moshi)
      co.syvelix.data.model.service.StoresMerchantQueryResponse::class.java ->  KotshiStoresMerchantQueryResponseJsonAdapter(moshi)
      co.syvelix.data.model.service.Transaction::class.java ->  KotshiTransactionJsonAdapter(moshi)
      co.syvelix.data.model.service.VirtualCardCreateResponse::class.java ->  KotshiVirtualCardCreateResponseJsonAdapter(moshi)
      co.syvelix.data.model.service.VirtualCardGetResponse::class.java ->  KotshiVirtualCardGetResponseJsonAdapter(moshi)
      // VirtualCard and the tokenize request, response and response-data classes each have their
      // own entry, and a request for one never yields another's adapter. A new related class needs
      // its own branch.
      co.syvelix.data.model.service.VirtualCard::class.java ->  KotshiVirtualCardJsonAdapter(moshi)
      co.syvelix.data.model.service.VirtualCardTokenizeRequest::class.java ->  KotshiVirtualCardTokenizeRequestJsonAdapter(moshi)
      co.syvelix.data.model.service.VirtualCardTokenizeResponseData::class.java ->  KotshiVirtualCardTokenizeResponseDataJsonAdapter(moshi)
      co.syvelix.data.model.service.VirtualCardTokenizeResponse::class.java ->  KotshiVirtualCardTokenizeResponseJsonAdapter(moshi)
      co.syvelix.data.model.service.VirtualCardTokenizeUserAddress::class.java ->  KotshiVirtualCardTokenizeUserAddressJsonAdapter()
      co.syvelix.data.model.service.VirtualCardUserAccessTokenResponse::class.java ->  KotshiVirtualCardUserAccessTokenResponseJsonAdapter()
      co.syvelix.data.model.service.WebPropertiesResponse::class.java ->  KotshiWebPropertiesResponseJsonAdapter(moshi)
      // InStoreCheckoutOrderResponse and InstoreCheckoutOrderRequest differ in capitalisation. The
      // keys use the class names exactly as declared, and the adapter names keep that same
      // spelling, so the two must stay in step when either class is renamed.
      co.syvelix.data.model.service.checkout.instore.InStoreCheckoutOrderResponse::class.java ->  KotshiInStoreCheckoutOrderResponseJsonAdapter(moshi)
      co.syvelix.data.model.service.checkout.instore.InstoreCheckoutOrderRequest::class.java ->  KotshiInstoreCheckoutOrderRequestJsonAdapter()
      co.syvelix.data.model.service.checkout.qr.QrChargePostRequest::class.java ->  KotshiQrChargePostRequestJsonAdapter()
      co.syvelix.data.model.service.checkout.qr.QrChargePostResponse::class.java ->  KotshiQrChargePostResponseJsonAdapter(moshi)
      co.syvelix.data.model.service.checkout.qr.QrCheckoutOrderResponse::class.java ->  KotshiQrCheckoutOrderResponseJsonAdapter(moshi)
      co.syvelix.data.model.service.checkout.qr.QrCheckoutOrderResponse.Charge::class.java ->  KotshiQrCheckoutOrderResponse_ChargeJsonAdapter()
      co.syvelix.data.model.service.checkout.qr.QrCheckoutOrderResponse.Config::class.java ->  KotshiQrCheckoutOrderResponse_ConfigJsonAdapter()
      co.syvelix.data.model.service.checkout.qr.QrCheckoutOrderResponse.Media::class.java ->  KotshiQrCheckoutOrderResponse_MediaJsonAdapter()
      co.syvelix.data.model.service.checkout.qr.QrCheckoutOrderResponse.QrOrderResponse::class.java ->  KotshiQrCheckoutOrderResponse_QrOrderResponseJsonAdapter(moshi)
      co.syvelix.data.model.service.checkout.qr.QrOrderItem::class.java ->  KotshiQrOrderItemJsonAdapter()
      co.syvelix.data.model.service.checkout.qr.Shipping::class.java ->  KotshiShippingJsonAdapter(moshi)
      // Shipping, on the line above, receives moshi, while ShippingTracking takes nothing. Each
      // constructor form follows its own adapter, not its neighbour's.
      co.syvelix.data.model.service.checkout.qr.ShippingTracking::class.java ->  KotshiShippingTrackingJsonAdapter()
      co.syvelix.data.model.service.instore.CheckoutToken::class.java ->  KotshiCheckoutTokenJsonAdapter()
      co.syvelix.data.model.service.instore.ErrorMessage::class.java ->  KotshiErrorMessageJsonAdapter()
      co.syvelix.data.model.service.reward.RewardActivity::class.java ->  KotshiRewardActivityJsonAdapter()
      co.syvelix.data.model.service.reward.RewardActivityResponse::class.java ->  KotshiRewardActivityResponseJsonAdapter(moshi)
      co.syvelix.data.model.service.reward.RewardActivitySection::class.java ->  KotshiRewardActivitySectionJsonAdapter(moshi)
      co.syvelix.data.model.service.reward.RewardBalance::class.java ->  KotshiRewardBalanceJsonAdapter()
      co.syvelix.data.model.service.reward.RewardFeed::class.java ->  KotshiRewardFeedJsonAdapter()
      co.syvelix.data.model.service.reward.RewardFeedResponse::class.java ->  KotshiRewardFeedResponseJsonAdapter(moshi)
      co.syvelix.data.model.service.reward.RewardFeedSection::class.java ->  KotshiRewardFeedSectionJsonAdapter(moshi)
      co.syvelix.data.model.service.reward.RewardRedeemRequest::class.java ->  KotshiRewardRedeemRequestJsonAdapter()
      co.syvelix.data.model.service.reward.RewardRedeemResponse::class.java ->  KotshiRewardRedeemResponseJsonAdapter(moshi)
      co.syvelix.data.model.service.sdk.AuthSDKRequest::class.java ->  KotshiAuthSDKRequestJsonAdapter()
      co.syvelix.data.model.service.sdk.AuthSDKResponse::class.java ->  KotshiAuthSDKResponseJsonAdapter()
      // Account, AccountV3 and AccountsV3Response are three distinct keys with three distinct
      // adapters, all built with moshi. A V3 request never falls back to the Account adapter.
      co.syvelix.data.model.service.wallet.Account::class.java ->  KotshiAccountJsonAdapter(moshi)
      co.syvelix.data.model.service.wallet.AccountType::class.java ->  KotshiAccountTypeJsonAdapter(moshi)
      co.syvelix.data.model.service.wallet.AccountV3::class.java ->  KotshiAccountV3JsonAdapter(moshi)
      co.syvelix.data.model.service.wallet.AccountsV3Response::class.java ->  KotshiAccountsV3ResponseJsonAdapter(moshi)
      // The wallet Application class maps to KotshiApplicationJsonAdapter, imported from the
      // wallet package. That adapter is a different type from this factory object even though the
      // names share a prefix.
      co.syvelix.data.model.service.wallet.Application::class.java ->  KotshiApplicationJsonAdapter(moshi)
      co.syvelix.data.model.service.wallet.Arrears::class.java ->  KotshiArrearsJsonAdapter(moshi)
      co.syvelix.data.model.service.wallet.Balance::class.java ->  KotshiBalanceJsonAdapter()
      co.syvelix.data.model.service.wallet.Fees::class.java ->  KotshiFeesJsonAdapter()
      co.syvelix.data.model.service.wallet.Offer::class.java ->  KotshiOfferJsonAdapter(moshi)
      co.syvelix.data.model.service.wallet.RepaymentSchedule::class.java ->  KotshiRepaymentScheduleJsonAdapter(moshi)
      co.syvelix.data.model.service.wallet.UnlockEligibility::class.java ->  KotshiUnlockEligibilityJsonAdapter(moshi)
      // UnlockEligibility.Result is nested inside UnlockEligibility and has its own no-argument
      // adapter, while the outer class's adapter on the line above takes moshi.
      co.syvelix.data.model.service.wallet.UnlockEligibility.Result::class.java ->  KotshiUnlockEligibility_ResultJsonAdapter()
      co.syvelix.data.model.service.wallet.Wallet::class.java ->  KotshiWalletJsonAdapter(moshi)
      co.syvelix.data.model.webview.HandoffError::class.java ->  KotshiHandoffErrorJsonAdapter(moshi)
      co.syvelix.data.model.webview.Handoff::class.java ->  KotshiHandoffJsonAdapter(moshi)
      co.syvelix.data.model.webview.SignInProperties::class.java ->  KotshiSignInPropertiesJsonAdapter()
      co.syvelix.data.model.webview.SignUpProperties::class.java ->  KotshiSignUpPropertiesJsonAdapter()
      co.syvelix.data.model.webview.UserCredential::class.java ->  KotshiUserCredentialJsonAdapter()
      co.syvelix.data.model.webview.WebViewNavItem::class.java ->  KotshiWebViewNavItemJsonAdapter(moshi)
      // The table is not limited to the data.model packages. This entry and those after it map
      // classes from the service, util and view packages, and they are matched the same way.
      co.syvelix.data.service.MerchantSearchItem::class.java ->  KotshiMerchantSearchItemJsonAdapter(moshi)
      co.syvelix.util.VirtualCardErrorResponse::class.java ->  KotshiVirtualCardErrorResponseJsonAdapter()
      co.syvelix.view.common.InfoDialogModel::class.java ->  KotshiInfoDialogModelJsonAdapter()
      co.syvelix.view.giftcards.GiftcardOrder::class.java ->  KotshiGiftcardOrderJsonAdapter()
      co.syvelix.view.giftcards.GiftcardPollRequest::class.java ->  KotshiGiftcardPollRequestJsonAdapter()
      co.syvelix.view.giftcards.data.GiftcardStatusResponse::class.java ->  KotshiGiftcardStatusResponseJsonAdapter(moshi)
      // GiftingOption is nested in GiftcardStatusResponse. As with the other nested entries, the
      // outer adapter takes moshi and the inner one takes none.
      co.syvelix.view.giftcards.data.GiftcardStatusResponse.GiftingOption::class.java ->  KotshiGiftcardStatusResponse_GiftingOptionJsonAdapter()
      co.syvelix.view.mfa.ErrorMessageModel::class.java ->  KotshiErrorMessageModelJsonAdapter()
      co.syvelix.view.shop.browser.FillrDumpCartInfo::class.java ->  KotshiFillrDumpCartInfoJsonAdapter(moshi)
      // This is the last table entry. Any raw class not listed, including collections, primitives
      // and String, reaches the else branch and yields null, so Moshi can use another factory or
      // its built-in adapters.
      co.syvelix.view.shop.browser.FillrDumpCartInfo.FillrDumpCartItems::class.java ->  KotshiFillrDumpCartInfo_FillrDumpCartItemsJsonAdapter()
      else -> null
    }
    // Returns null when nothing matched, otherwise the newly built adapter, widened to
    // JsonAdapter<*>. Nothing is stored, so repeated calls for the same type each build a new
    // instance.
    return adapter
  }
}
