// Stand-in for play-services-identity's UserAddress (not among the served play-services parts): a shipping address.
package com.google.android.gms.identity.intents.model;

public class UserAddress {
	private String name, address1, address2, address3, address4, address5, administrativeArea, locality, countryCode,
			postalCode, sortingCode, phoneNumber, companyName, emailAddress;
	private boolean postBox;

	public String getName() { return name; }
	public String getAddress1() { return address1; }
	public String getAddress2() { return address2; }
	public String getAddress3() { return address3; }
	public String getAddress4() { return address4; }
	public String getAddress5() { return address5; }
	public String getAdministrativeArea() { return administrativeArea; }
	public String getLocality() { return locality; }
	public String getCountryCode() { return countryCode; }
	public String getPostalCode() { return postalCode; }
	public String getSortingCode() { return sortingCode; }
	public String getPhoneNumber() { return phoneNumber; }
	public boolean isPostBox() { return postBox; }
	public String getCompanyName() { return companyName; }
	public String getEmailAddress() { return emailAddress; }
}
