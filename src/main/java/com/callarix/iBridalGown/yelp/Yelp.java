/*
 * Searches Yelp's v2 search endpoint for businesses matching the term "bridal", either near a
 * latitude/longitude pair or around a free-text location, within a radius given in miles. Each
 * search builds an OAuth service from the four key constants, adds query parameters, signs and
 * sends the request, and returns the "businesses" array from the JSON reply. Network, parse and
 * missing-key errors all propagate to the caller through the throws Exception clause.
 */
package com.callarix.iBridalGown.yelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class Yelp {
	private final String CONSUMER_KEY = "YOUR_YELP_CONSUMER_KEY";
	private final String CONSUMER_SECRET = "YOUR_YELP_CONSUMER_SECRET";
	private final String TOKEN = "YOUR_YELP_TOKEN";
	private final String TOKEN_SECRET = "YOUR_YELP_TOKEN_SECRET";
	
	/**
	 * Sends "ll" as "latitude,longitude" joined by a comma, and blocks until the reply arrives.
	 */
	public JSONArray search(double latitude, double longitude, int miles) throws Exception {
		JSONObject jresponse = new JSONObject();
		JSONArray businesses = new JSONArray();
		
		OAuthService service = new ServiceBuilder().provider(YelpV2API.class).apiKey(CONSUMER_KEY)
				.apiSecret(CONSUMER_SECRET).build();
		Token accessToken = new Token(TOKEN, TOKEN_SECRET);
		OAuthRequest request = new OAuthRequest(Verb.GET, "http://api.yelp.com/v2/search");
		request.addQuerystringParameter("ll", latitude + "," + longitude);
		request.addQuerystringParameter("term", "bridal");
		// The API takes the radius in meters, so the mile count is converted first.
		request.addQuerystringParameter("radius_filter", Integer.toString(Yelp.milesToMeters(miles)));

		service.signRequest(accessToken, request);
		Response response = request.send();
		
		// getJSONArray throws if the reply has no "businesses" key, so error replies surface as
		// exceptions rather than as an empty array.
		jresponse = new JSONObject(response.getBody());
		businesses = jresponse.getJSONArray("businesses");
		
		return businesses;
	}
	
	/**
	 * Works the same as search, but passes the caller's text as the "location" parameter instead
	 * of coordinates.
	 */
	public JSONArray searchWithLocString(String locString, int miles) throws Exception {
		JSONObject jresponse = new JSONObject();
		JSONArray businesses = new JSONArray();
	    
		OAuthService service = new ServiceBuilder().provider(YelpV2API.class).apiKey(CONSUMER_KEY)
				.apiSecret(CONSUMER_SECRET).build();
		Token accessToken = new Token(TOKEN, TOKEN_SECRET);
		OAuthRequest request = new OAuthRequest(Verb.GET, "http://api.yelp.com/v2/search");
		request.addQuerystringParameter("location", locString);
		request.addQuerystringParameter("term", "bridal");
		request.addQuerystringParameter("radius_filter", Integer.toString(Yelp.milesToMeters(miles)));

		service.signRequest(accessToken, request);
		Response response = request.send();
		
		jresponse = new JSONObject(response.getBody());
		businesses = jresponse.getJSONArray("businesses");
		
		return businesses;
	}
  
  /**
   * Multiplies by meters per mile and truncates toward zero. For example, 5 miles gives 8046.72,
   * which becomes 8046.
   */
  private static int milesToMeters(int miles) {
    return (int)(miles * 1609.344);
  }
}
