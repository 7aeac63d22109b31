/*
 * Starts an embedded Jetty server on a free localhost port, serving the JAX-RS sign-in resource
 * under /api, and returns the context that the resource reports into. Jetty lives on its own
 * thread: start waits on a semaphore until that thread has started Jetty or failed, join blocks
 * until Jetty ends, and stop shuts it down from yet another thread. When Jetty ends, its thread
 * tears it down and clears the shared field, after which isRunning reports false and getUri
 * returns null.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex.signin.result;

import com.quaretro.plugin050.auth.webSignIn.duplex.signin.DuplexSignInContext;
import com.quaretro.plugin050.auth.webSignIn.exceptions.DuplexSignInException;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.Semaphore;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

public class WaitingForDuplexSignInResultHTTPServer {

    /**
     * Written by the server thread and read by calling threads; volatile makes both the new server
     * and its later reset to null visible to them.
     */
    private volatile Server server;


    public WaitingForDuplexSignInResultContext start(DuplexSignInContext duplexSignInContext)
            throws DuplexSignInException.ServerIsAlreadyRunning_DuplexSignInException {
        // A second start on the same object is refused while the previous Jetty is still started.
        if (server != null && server.isStarted()) {
            throw new DuplexSignInException.ServerIsAlreadyRunning_DuplexSignInException();
        }
        WaitingForDuplexSignInResultContext waitingForDuplexSignInResultContext = new WaitingForDuplexSignInResultContext(duplexSignInContext, this, WaitingForDuplexSignInResultContext.AuthenticationState.AUTHENTICATING);
        // Released by the server thread once the server has started, or has failed to
        Semaphore sem = new Semaphore(0);
        new Thread(() -> {
            try {
                // Port 0 lets the operating system pick a free port; getUri reports the one
                // actually bound.
                server = new Server(
                        new InetSocketAddress(InetAddress.getByName("localhost"), 0));

                server.setHandler(buildUsingResourceConfig(waitingForDuplexSignInResultContext));
                server.start();
                // Released only after Jetty has started, so start's caller can read the URI right
                // away.
                sem.release();
                // Keeps this thread alive until Jetty stops, which normally happens through stop.
                server.join();

            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // Also releases when construction or startup throws, so start does not wait
                // forever for a server that never came up.
                sem.release();
                try {
                    if (server.isStarted()) {
                        server.stop();
                    }
                } catch (Exception ex) {
                } finally {
                    try {
                        server.destroy();
                    } catch (Exception ex) {
                    } finally {
                        // Clearing the field makes isRunning and getUri report a stopped server
                        // and lets a later start on this object proceed.
                        server = null;
                    }
                }
            }
        }).start();
        sem.acquireUninterruptibly();
        return waitingForDuplexSignInResultContext;
    }

    public void stop() {
        Server running = server;
        if (running != null && running.isStarted()) {
            // stop returns at once and shutdown proceeds on its own thread, which matters when it
            // is triggered from a request being handled inside this same server.
            new Thread(() -> {
                try {
                    running.stop();
                } catch (Exception ignored) {
                }
            }).start();
        }
    }

    /**
     * Returns immediately if the server has not started yet or has already ended.
     */
    public void join() {
        Server running = server;
        if (running != null && running.isRunning()) {
            try {
                running.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }


    private ServletContextHandler buildUsingResourceConfig(WaitingForDuplexSignInResultContext waitingForDuplexSignInResultContext) {
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        handler.setContextPath("/");

        ResourceConfig resourceConfig = new ResourceConfig();
        resourceConfig.register(JacksonJaxbJsonProvider.class);
        resourceConfig.register(new WaitingForDuplexSignInResultCORSFilter());
        resourceConfig.register(WaitingForDuplexSignInResultServlet.class);
        WaitingForDuplexSignInResultServlet.configureProperties(resourceConfig::property, waitingForDuplexSignInResultContext);

        handler.addServlet(new ServletHolder(new ServletContainer(resourceConfig)), "/api/*");

        return handler;
    }

    /**
     * Returns null whenever the server is not running.
     */
    public URI getUri() {
        return server != null && server.isRunning()
                ? server.getURI()
                : null;
    }

    public boolean isRunning() {
        return server != null && server.isRunning();
    }

}
