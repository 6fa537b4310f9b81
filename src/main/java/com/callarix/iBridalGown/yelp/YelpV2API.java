package com.callarix.iBridalGown.yelp;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

/**
 * OAuth 1.0a description of Yelp's v2 API for scribe. Yelp hands out the token with the
 * consumer key, so requests are only signed and none of these endpoints is visited.
 */
public class YelpV2API extends DefaultApi10a {

	@Override
	public String getRequestTokenEndpoint() {
		return "http://api.yelp.com/v2/oauth/request_token";
	}

	@Override
	public String getAccessTokenEndpoint() {
		return "http://api.yelp.com/v2/oauth/access_token";
	}

	@Override
	public String getAuthorizationUrl(Token requestToken) {
		return "http://api.yelp.com/v2/oauth/authorize?oauth_token=" + requestToken.getToken();
	}
}
