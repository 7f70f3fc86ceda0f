package com.oblatix.odiatoodiadictionary.network;

/**
 * Query URLs are built as ResultDataSetFirst + term + one MatchType suffix.
 */
public interface API {
    String AutoComplete = "https://dsal.uchicago.edu/cgi-bin/app/praharaj/autocomplete.py?term=";
    String ResultDataSetFirst = "https://dsal.uchicago.edu/cgi-bin/app/praharaj_query.py?qs=";
    String MatchTypeExact = "&searchhws=yes&matchtype=exact";
    String MatchTypeDefault = "&matchtype=default";
}
