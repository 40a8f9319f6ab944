/*
 * Stand-in for the vendor's HTTP library (not served by any registry): the base of every request;
 * ApiClient sends its fields as query parameters.
 */
package com.http.network.model;

public class RequestWork {
}
