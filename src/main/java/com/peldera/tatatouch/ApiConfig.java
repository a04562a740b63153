/*
 * Holds the API key, secret and base REST URL as mutable public static strings.
 */
package com.peldera.tatatouch;

public class ApiConfig {

    public static String apiKey = "YOUR_API_KEY";
    public static String apiSecret = "YOUR_API_SECRET";
    public static String baseUrl = "https://service.example/app/rest/";
}
