/*
 * JAX-RS response filter that adds CORS headers to each response passing through it, so a browser
 * page from any origin can POST a body with a Content-Type header.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex.signin.result;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.MultivaluedMap;

/**
 * Lets the server's sign-in page, opened in the browser, post its result to this localhost callback.
 */
public class WaitingForDuplexSignInResultCORSFilter implements ContainerResponseFilter {

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) {
        MultivaluedMap<String, Object> headers = responseContext.getHeaders();
        // putSingle replaces any earlier value of the header rather than adding a second one.
        headers.putSingle("Access-Control-Allow-Origin", "*");
        // OPTIONS is listed so the browser's preflight before a JSON POST is allowed.
        headers.putSingle("Access-Control-Allow-Methods", "POST, OPTIONS");
        headers.putSingle("Access-Control-Allow-Headers", "Content-Type");
    }
}
