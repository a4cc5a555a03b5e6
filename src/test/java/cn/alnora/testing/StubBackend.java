/*
 * Keeps one stub server for the whole test JVM, started lazily on first use, and gives tests its
 * data store. signIn opens a session on that server and writes its tickets and user into the app's
 * storage, as a real log-in would, so the app's later requests carry credentials the server knows.
 * awaitMain drains the main looper until a condition holds.
 */
package cn.alnora.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.alnora.commonsdk.entity.TicketInfo;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.repository.ServerRedirect;
import cn.alnora.stubserver.StubServer;
import cn.alnora.stubserver.Store;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * The stand-in backend, started once for all tests.
 */
public final class StubBackend {
    /**
     * Static, so it outlives each test's Robolectric application and is shared by every test in
     * the JVM. Only server() writes it, under the class lock.
     */
    private static StubServer server;

    private StubBackend() {
    }

    /**
     * On the ports that the build reserved and the server setting names (so that every client the
     * app builds, whenever, reaches it).
     */
    public static synchronized StubServer server() {
        // The synchronized check means the server starts once, even if several threads ask at the
        // same moment.
        if (server == null) {
            try {
                // The server listens on the ports of the addresses the app is pointed at, so the
                // app's clients reach it unchanged.
                server = StubServer.start(URI.create(System.getProperty(ServerRedirect.SERVER_PROPERTY)).getPort(),
                        URI.create(System.getProperty(ServerRedirect.WEBSOCKET_PROPERTY)).getPort());
            } catch (IOException e) {
                // If the start fails, server stays null, and the next call tries again.
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    public static Store store() {
        return server().store();
    }

    /**
     * Leaves the session as a log-in does: the server's tickets and the user it reports, saved.
     */
    public static Store.User signIn(String login) {
        Store.User user = store().userByLogin(login);
        // A fresh session is opened on the server, so the tickets saved below are ones it will
        // accept.
        Store.Session session = store().openSession(user);
        TicketInfo tickets = new TicketInfo();
        tickets.serviceTicket = session.serviceTicket;
        tickets.grantingTicket = session.grantingTicket;
        tickets.tgtExpiredTime = session.expires;
        UserSession.saveTickets(tickets);
        // The saved user is parsed from the same JSON the server gives for this user and service
        // ticket.
        UserSession.saveUserInfo(new Gson().fromJson(store().userInfo(user, session.serviceTicket), UserInfo.class));
        return user;
    }

    /**
     * Runs the main looper until the condition holds, for answers that come back on it.
     */
    public static void awaitMain(BooleanSupplier done) {
        // Fails once 10 seconds of wall-clock time have passed without the condition holding.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short real sleep lets server threads post their answers between looper
                // passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
