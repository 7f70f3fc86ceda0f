package com.oblatix.odiatoodiadictionary.network;

/**
 * Query URLs are built as ResultDataSetFirst + term + one MatchType suffix. The host is the
 * system property api.host when set.
 */
public interface API {
    String Host = System.getProperty("api.host", "https://dsal.uchicago.edu");
    String AutoComplete = Host + "/cgi-bin/app/praharaj/autocomplete.py?term=";
    String ResultDataSetFirst = Host + "/cgi-bin/app/praharaj_query.py?qs=";
    String MatchTypeExact = "&searchhws=yes&matchtype=exact";
    String MatchTypeDefault = "&matchtype=default";
}
