package com.quatalor.userdataaccessor.userdatatypes;

import com.quatalor.core.validator.CardType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.oneformapp.ProfileStore;
import net.oneformapp.schema.Element;

/**
 * User credit card information. The object holds the actual raw card data and should be
 * regarded with caution.
 */
public final class UserCreditCard extends UserInfoBase {
	/**
	 * The pattern fixes the expiry string shape, so March 2027 is "03-2027". Locale.ENGLISH keeps
	 * formatting and parsing independent of the device locale.
	 */
	private static final SimpleDateFormat df = new SimpleDateFormat("MM-yyyy", Locale.ENGLISH);
	private String number;
	private CardType type;
	private String expiry;
	private String ccv;
	private String nameOnCard;
	
	public UserCreditCard(String number, CardType type, String expiry, String ccv, String nameOnCard) {
		this.number = number;
		this.type = type;
		this.expiry = expiry;
		this.ccv = ccv;
		this.nameOnCard = nameOnCard;
	}
	
	/**
	 * Assign the expiry of the credit card, expiry must be in format mm-yyyy
	 *
	 * @param expiry the expiry of the credit card, must be in format MM-YYYY
	 */
	private void assignCreditcardExpiry(String expiry) {
		// A null argument leaves the current expiry untouched. The profile-store constructor
		// relies on this to detect a missing single value and try month and year instead.
		if (expiry != null) {
			this.expiry = expiry;
		}
	}
	
	/**
	 * @return the CCV
	 */
	public String getCCV() {
		return ccv;
	}
	
	/**
	 * @return expiry of credit card in format MM-YYYY, use getExpiryAsDate() to convert into a Date instance
	 */
	public String getExpiry() {
		return expiry;
	}
	
	/**
	 * Constructs a Date from the String expiry. The expiry is formatted as MM-YYYY
	 *
	 * @return Date the expiry date of the credit card in Date format
	 * @throws ParseException Usually because the expiry date is invalid
	 */
	public Date getExpiryAsDate() throws ParseException {
		return df.parse(expiry);
	}
	
	/**
	 * Get the formatted month component from the expiry.
	 *
	 * @return The expiry month component MM.
	 */
	public String getFormattedExpiryMonth() {
		if (expiry != null) {
			// split drops trailing empty parts. "03-2027" gives "03", but "2027" or "03-" yields
			// one part and returns null.
			String[] dateObjArray = expiry.split("\\-");
			if (dateObjArray.length == 2) {
				return dateObjArray[0];
			}
		}
		return null;
	}
	
	/**
	 * Get the formatted year component from the expiry.
	 *
	 * @return The expiry year component YYYY.
	 */
	public String getFormattedExpiryYear() {
		if (expiry != null) {
			// This follows the same rule as the month: only a value that splits into exactly two
			// parts, such as "03-2027", returns "2027".
			String[] dateObjArray = expiry.split("\\-");
			if (dateObjArray.length == 2) {
				return dateObjArray[1];
			}
		}
		return null;
	}
	
	/**
	 * @return the Name on Credit Card
	 */
	public String getNameOnCard() {
		return nameOnCard;
	}
	
	/**
	 * @return the Credit Card Number
	 */
	public String getNumber() {
		return number;
	}
	
	/**
	 * @return the Credit Card type
	 */
	public CardType getType() {
		return type;
	}
	
	/**
	 * Returns a String representation of this UserCreditCard
	 *
	 * @return This particular instance as a String
	 */
	@Override
	public String toString() {
		StringBuilder userCreditCardBuilder = new StringBuilder(256);
		userCreditCardBuilder.append("UserCreditCard{");
		userCreditCardBuilder.append("number='").append(number).append("', ");
		userCreditCardBuilder.append("type=").append(type).append(", ");
		userCreditCardBuilder.append("expiry='").append(expiry).append("', ");
		userCreditCardBuilder.append("ccv='").append(ccv).append("', ");
		userCreditCardBuilder.append("nameOnCard='").append(nameOnCard).append("'}");
		
		return userCreditCardBuilder.toString();
	}
	
	/**
	 * Assign the expiry of the credit card from 2 given Strings: expiryMonth and expiryYear
	 *
	 * @param expiryMonth the expiry month of the card in MM format
	 * @param expiryYear  the expiry year of the card in YYYY format
	 */
	private void assignCreditcardExpiry(String expiryMonth, String expiryYear) {
		if (expiryMonth != null && expiryYear != null) {
			// Both parts are required, and with either null the expiry keeps its current value. No
			// format check is made, so "3" and "27" give "3-27".
			this.expiry = expiryMonth + "-" + expiryYear;
		}
	}
	
	/**
	 * Construct the credit card type
	 *
	 * @param number      the credit card number in string form
	 * @param type        the credit card type
	 * @param expiryDate  the expiry date for credit card
	 * @param ccv         the credit card CCV
	 * @param nameOnCard  the name on credit card
	 */
	public UserCreditCard(String number, CardType type, Date expiryDate, String ccv, String nameOnCard) {
		this.number = number;
		this.type = type;
		// The day and time are dropped: any date in March 2027 is stored as "03-2027", the shape
		// getExpiryAsDate parses back.
		this.expiry = df.format(expiryDate);
		this.ccv = ccv;
		this.nameOnCard = nameOnCard;
	}
	
	/**
	 * Construct the credit card type
	 *
	 * @param number      the credit card number in string form
	 * @param type        the credit card type
	 * @param expiryMonth the expiry month for credit card. The expected format MM
	 * @param expiryYear  the expiry year for credit card. The expected format YYYY
	 * @param ccv         the credit card CCV
	 * @param nameOnCard  the name on credit card
	 */
	public UserCreditCard(String number, CardType type, String expiryMonth, String expiryYear, String ccv,
						  String nameOnCard) {
		this.number = number;
		this.type = type;
		
		// With either month or year null, no exception is thrown and expiry stays null.
		if (expiryMonth != null && expiryYear != null) {
			if (expiryMonth.length() != 2 || expiryYear.length() != 4) {
				throw new IllegalArgumentException("Year and Month needs to be the format MM YYYY");
			}
			this.expiry = expiryMonth + "-" + expiryYear;
		}
		
		this.ccv = ccv;
		this.nameOnCard = nameOnCard;
	}
	
	/**
	 * Constructs the Credit card information using relevant fields.
	 *
	 * @param profileStore the profileStore from which we are constructing data from
	 * @param userCCElement the user credit card rowElement under which credit card data is stored, we won't be able to construct this credit card
	 *                  correctly if this is not true.
	 */
	public UserCreditCard(final ProfileStore profileStore, Element userCCElement) {
		// Only the five listed children are read and others are ignored. A missing child leaves
		// its field null.
		for (Element childElement : userCCElement.getChildElements())
		{
			String formattedPathKey = childElement.getFormattedPathKey();
			switch (formattedPathKey)
			{
				case "CreditCards.CreditCard.CCV":
					this.ccv = profileStore.getData(childElement.getPathKey());
					break;
				case "CreditCards.CreditCard.Expiry":
					// The single Expiry value is tried first. Only when it is absent, leaving
					// expiry null, are the ".Month" and ".Year" sub-keys combined, e.g. "03" and
					// "2027" into "03-2027".
					this.assignCreditcardExpiry(profileStore.getData(childElement.getPathKey()));
					if (this.expiry == null)
					{
						this.assignCreditcardExpiry(profileStore.getData(childElement.getPathKey() + ".Month"), profileStore.getData(childElement.getPathKey() + ".Year"));
					}
					break;
				case "CreditCards.CreditCard.NameOnCard":
					this.nameOnCard = profileStore.getData(childElement.getPathKey());
					break;
				case "CreditCards.CreditCard.Number":
					this.number = profileStore.getData(childElement.getPathKey());
					break;
				case "CreditCards.CreditCard.Type":
					this.type = CardType.fromString(profileStore.getData(childElement.getPathKey()));
					break;
			}
		}
	}
}
