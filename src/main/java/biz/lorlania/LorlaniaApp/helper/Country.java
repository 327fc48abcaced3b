package biz.lorlania.LorlaniaApp.helper;

import java.util.Hashtable;

public final class Country {

	private static Hashtable<String,String> createCountryDomainAssociation() {
		Hashtable<String,String> domains = new Hashtable<String,String>();

		// Germany -> de
		domains.put("at", "de");
		domains.put("ch", "de");
		domains.put("de", "de");

		// Spain -> es
		domains.put("es", "es");
		// France -> fr
		domains.put("fr", "fr");
		// Italy -> it
		domains.put("it", "it");
		// Netherlands -> nl
		domains.put("nl", "nl");
		// Bosnia Herzegovina -> ba
		domains.put("ba", "ba");
		// Croatia -> hr
		domains.put("hr", "hr");
		// Czech Republic -> cz
		domains.put("cz", "cz");
		// Russia -> ru
		domains.put("ru", "ru");
		// Turkey -> tr
		domains.put("tr", "tr");
		// Brasil -> br
		domains.put("br", "br");
		// Poland -> pl
		domains.put("pl", "pl");
		// Sweden -> se
		domains.put("se", "se");
		// United Arab Emirates -> ae
		domains.put("ae", "ae");
		// Argentina -> ar
		domains.put("ar", "ar");
		// Mexico -> mx
		domains.put("mx", "mx");
		// US -> us
		domains.put("us", "us");
		// United Kingdom -> uk
		domains.put("gb", "uk");
		domains.put("uk", "uk");
		//Ireland -> uk
		domains.put("ie", "uk");
		//Portugal -> pt
		domains.put("pt", "pt");
		//Iran -> ir
		domains.put("ir", "ir");
		return domains;
	}

	public static String getLandingpageDomain(String country) {
			Hashtable<String, String> domains = createCountryDomainAssociation();
			return (domains.containsKey(country)) ? domains.get(country)
					: country;
	}
}
