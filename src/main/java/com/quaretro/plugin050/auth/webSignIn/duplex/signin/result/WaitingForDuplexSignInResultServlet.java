/*
 * Receives the sign-in outcome as JSON POSTs at auth for success and auth/error for failure,
 * relative to the path the servlet is mounted at. Each request reads the waiting context from the
 * configuration property that configureProperties sets and checks that the posted key equals the
 * context's authentication id. A match records the result or error on the context, which in turn
 * ends the wait in the sign-in service.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex.signin.result;

import com.quaretro.plugin050.auth.webSignIn.duplex.signin.DuplexSignInContext;
import com.quaretro.plugin050.auth.webSignIn.duplex.signin.DuplexSignInResult;
import com.quaretro.plugin050.auth.webSignIn.duplex.signin.result.dto.DuplexSignInResultFailDTO;
import com.quaretro.plugin050.auth.webSignIn.duplex.signin.result.dto.DuplexSignInResultSuccessDTO;

import java.util.function.BiConsumer;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Configuration;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

@Path("/auth")
public class WaitingForDuplexSignInResultServlet {

    /**
     * Key shared by configureProperties and both handlers for storing and reading the waiting
     * context.
     */
    public static final String DUPLEX_SIGN_IN_CONTEXT_PROPERTY_NAME
            = "WaitingForDuplexSignInResultServlet_duplexSignInContext";


    /**
     * Injected by JAX-RS and gives access to the properties set on the ResourceConfig.
     */
    @Context
    Configuration configuration;

    @POST
    @Consumes("application/json")
    public Response completeAuthentication(DuplexSignInResultSuccessDTO duplexSignInResultSuccessDTO) {
        Object context = configuration.getProperty(
                DUPLEX_SIGN_IN_CONTEXT_PROPERTY_NAME);

        // A missing property is null and fails this check too, so the request ends in an exception
        // rather than a status code.
        if (context instanceof WaitingForDuplexSignInResultContext) {
            return handleCompleteAuthentication((WaitingForDuplexSignInResultContext) context, duplexSignInResultSuccessDTO);
        } else {
            throw new RuntimeException("An error has occured while starting  the server");
        }
    }

    @POST
    @Path("/error")
    @Consumes("application/json")
    public Response failAuthentication(DuplexSignInResultFailDTO duplexSignInResultFailDto) {
        Object context = configuration.getProperty(
                DUPLEX_SIGN_IN_CONTEXT_PROPERTY_NAME);

        if (context instanceof WaitingForDuplexSignInResultContext) {
            return handleFailAuthentication((WaitingForDuplexSignInResultContext) context, duplexSignInResultFailDto);
        } else {
            throw new RuntimeException("An error has occured while starting  the server");
        }
    }

    private Response handleCompleteAuthentication(
            WaitingForDuplexSignInResultContext context,
            DuplexSignInResultSuccessDTO duplexSignInResultSuccessDTO) {
        DuplexSignInContext duplexSignInContext = context.getDuplexSignInContext();
        String authenticationId = duplexSignInContext.getAuthenticationId();
        // StringUtils.equals is null-safe: a missing key compared with a set id yields 401, the
        // state stays AUTHENTICATING and the server keeps waiting.
        if (!StringUtils.equals(authenticationId, duplexSignInResultSuccessDTO.getAuthenticationContextKey())) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        } else {
            // At least one of service key or access token must be non-blank; a blank service key
            // and an access token of a single space give 400, while an access token of "abc" with
            // no service key is accepted.
            if (StringUtils.isBlank(duplexSignInResultSuccessDTO.getServiceKey()) && StringUtils.isBlank(duplexSignInResultSuccessDTO.getAccessToken())) {
                return Response.status(Response.Status.BAD_REQUEST).build();
            } else {
                // The refresh token is not among the five constructor arguments, so an anonymous
                // subclass returns it straight from the DTO.
                context.completeAuthentication(
                        new DuplexSignInResult(
                                duplexSignInResultSuccessDTO.getUsername(),
                                duplexSignInResultSuccessDTO.getServiceKey(),
                                duplexSignInResultSuccessDTO.getCollection(),
                                duplexSignInResultSuccessDTO.getAccessToken(),
                                duplexSignInResultSuccessDTO.getAuthCode()
                        ) {
                            @Override
                            public String getRefreshToken() {
                                return duplexSignInResultSuccessDTO.getRefreshToken();
                            }
                        }

                );

                // Sent after completeAuthentication has fired AUTHENTICATED and so triggered the
                // server stop.
                return Response.ok().build();
            }
        }
    }

    private Response handleFailAuthentication(
            WaitingForDuplexSignInResultContext context,
            DuplexSignInResultFailDTO duplexSignInResultFailDto) {

        DuplexSignInContext duplexSignInContext = context.getDuplexSignInContext();
        String authenticationId = duplexSignInContext.getAuthenticationId();
        // Same key check as the success path; a mismatch returns 401 and leaves the context
        // unchanged.
        if (!StringUtils.equals(authenticationId, duplexSignInResultFailDto.getAuthenticationContextKey())) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        } else {
            // The error string is stored as posted, with no check for null or blank.
            context.failAuthentication(duplexSignInResultFailDto.getError());
            return Response.ok().build();
        }
    }

    /**
     * Called while the ResourceConfig is built, before the server starts, so each request on that
     * server sees the same context.
     */
    public static void configureProperties(BiConsumer<String, Object> configure,
                                           WaitingForDuplexSignInResultContext context) {
        configure.accept(DUPLEX_SIGN_IN_CONTEXT_PROPERTY_NAME, context);
    }

}
