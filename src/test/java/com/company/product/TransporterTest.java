/*
 * Drives the whole transporter end to end. A StandInController listens on port 9446, the
 * application starts with Bootstrap and TestMessageHandler, and each test sends requests through
 * the controller and asserts on the statuses and requests it receives. Most tests run in-process
 * and are torn down through AdministrativeService and closing the context. The last two run the
 * transporter as a child JVM and check that it exits with code 0. next skips alive indications, so
 * tests see only accepted and final answers unless they poll the controller directly.
 */
package com.company.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.company.core.entry.EntryRepository;
import com.company.office365.teams.TeamsMessageHandler;
import com.company.product.api.transporter.ActivityService;
import com.company.product.bootstrap.Bootstrap;
import com.company.product.service.AdministrativeService;
import com.company.util.message.handler.MessageHandler;
import com.google.protobuf.ByteString;
import com.nakivo.nbr.controller.StandInController;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol.Request;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol.Status;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol.Status.State;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;

/* Runs the transporter as Bootstrap joins it, beside a handler of the test's own, against the stand-in controller */
@ExtendWith(OutputCaptureExtension.class)
class TransporterTest {
    /**
     * Host, port, transporter id and token, in that order, as the welcome test reads them back;
     * the port matches the controller's.
     */
    private static final String[] ARGUMENTS = {"localhost", "9446", "T-1", "secret"};
    private static final String ENTRY_REPOSITORY = EntryRepository.class.getName();
    /**
     * Requests name their handler by class name, the default MessageHandler name.
     */
    private static final String TEST_HANDLER = TestMessageHandler.class.getName();

    private StandInController controller;
    private ConfigurableApplicationContext context;

    /* Sleeps for the milliseconds its request's data gives, or fails when the data says so */
    public static class TestMessageHandler implements MessageHandler<Request, Status> {
        /**
         * Static, so it is shared by all tests; the retry test resets it before counting.
         */
        static final AtomicInteger CALLS = new AtomicInteger();

        @Override
        public Status handle(Request request) throws Exception {
            CALLS.incrementAndGet();
            // Any data other than fail must parse as a number. Anything else, even empty data,
            // also throws and counts as a failure.
            if (request.getData().toStringUtf8().equals("fail")) {
                throw new IllegalStateException("broken");
            }
            Thread.sleep(Long.parseLong(request.getData().toStringUtf8()));
            return Status.newBuilder().setRequestId(request.getId()).setState(State.COMPLETED).build();
        }
    }

    private Request start(String... options) throws Exception {
        controller = new StandInController(9446);
        // --server.port=0 lets the HTTP server take a free port; the test's own options follow it.
        String[] arguments = Stream.concat(Arrays.stream(ARGUMENTS), Stream.concat(Stream.of("--server.port=0"), Arrays.stream(options)))
                .toArray(String[]::new);
        context = SpringApplication.run(new Class<?>[]{Bootstrap.class, TestMessageHandler.class}, arguments);
        // The first message the controller gets is the welcome request.
        return (Request) next();
    }

    @AfterEach
    void stop() throws Exception {
        // context is null in the process tests, which only close the controller.
        if (Objects.nonNull(context)) {
            context.getBean(AdministrativeService.class).stopSocketListeners();
            context.close();
        }
        controller.close();
    }

    /* The next message the controller receives, alive indications passed over */
    private Object next() throws InterruptedException {
        Object message;
        do {
            // Each wait lasts at most 60 s; a timeout yields null and fails assertNotNull.
            message = controller.poll(60, TimeUnit.SECONDS);
        } while (message instanceof Status && ((Status) message).getState() == State.IN_PROGRESS);
        assertNotNull(message);
        return message;
    }

    private Status assertStatus(long requestId, State state) throws InterruptedException {
        Object message = next();
        assertTrue(message instanceof Status, String.valueOf(message));
        // Id and state are compared as one string so that a failure shows both.
        assertEquals(requestId + " " + state, ((Status) message).getRequestId() + " " + ((Status) message).getState());
        return (Status) message;
    }

    private void send(long id, int command, String handler, String data) throws IOException {
        controller.send(Request.newBuilder().setId(id).setCommand(command).setHandler(handler).setData(ByteString.copyFromUtf8(data)).build());
    }

    private int get(int port, String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    private int get(String path) throws Exception {
        // local.server.port holds the port chosen for server.port=0.
        return get(Integer.parseInt(context.getEnvironment().getProperty("local.server.port")), path);
    }

    private void assertBye() throws InterruptedException {
        // The bye is status id 0 in state IDLE, followed by the controller seeing the socket
        // closed.
        assertStatus(0, State.IDLE);
        assertEquals(StandInController.CLOSED, next());
    }

    @Test
    void welcomesTheController() throws Exception {
        Request welcome = start();
        // Command 1 is the welcome.
        assertEquals(1, welcome.getCommand());
        assertEquals("T-1", welcome.getTransporterId());
        assertEquals("secret", welcome.getToken());
    }

    @Test
    void answersEachRequestAcceptedThenWithItsHandlersStatus() throws Exception {
        start();
        send(1, 100, ENTRY_REPOSITORY, "first");
        send(2, 100, TeamsMessageHandler.class.getName(), "second");
        Map<Long, List<String>> statuses = new TreeMap<>();
        // Two requests give four statuses whose order across ids is not fixed, so they are grouped
        // by id. The TreeMap orders ids 1 and 2, and accepted statuses carry empty data.
        for (int i = 0; i < 4; i++) {
            Status status = (Status) next();
            statuses.computeIfAbsent(status.getRequestId(), id -> new ArrayList<>()).add(status.getState() + " " + status.getData().toStringUtf8());
        }
        assertEquals("{1=[ACCEPTED , COMPLETED first], 2=[ACCEPTED , COMPLETED second]}", statuses.toString());
    }

    @Test
    void cannotPutARequestOfNoHandlerOrToAFullQueue() throws Exception {
        // Set before start and cleared in finally, so later tests start without it.
        System.setProperty("JOB_HANDLER_MAX_THREAD_NUMBER", "1");
        try {
            // The long alive timeout keeps the thousand pending requests from being reported again
            // during the test. The short disconnecting wait keeps teardown from waiting on their
            // 60 000 ms sleeps.
            start("--socket.alive.indication.timeout=600000", "--socket.disconnecting.wait.timeout=100");
            // A handler name that no connection knows is answered FAILED at once.
            send(1, 100, "NoSuchHandler", "");
            assertStatus(1, State.FAILED);
            /* One worker takes the first, the queue of 1024 takes the next ones */
            for (long id = 2; id <= 1027; id++) {
                send(id, 100, TEST_HANDLER, "60000");
            }
            // Ids 2 to 1027 are 1026 requests: id 2 runs and ids 3 to 1026 fill the queue, so 1025
            // are accepted and id 1027 is refused.
            for (long id = 2; id <= 1026; id++) {
                assertStatus(id, State.ACCEPTED);
            }
            assertStatus(1027, State.FAILED);
            // Another handler still accepts and completes work while this one's queue is full.
            send(2000, 100, ENTRY_REPOSITORY, "next");
            assertStatus(2000, State.ACCEPTED);
            assertStatus(2000, State.COMPLETED);
        } finally {
            System.clearProperty("JOB_HANDLER_MAX_THREAD_NUMBER");
        }
    }

    @Test
    void reportsPendingRequestsAliveAndCancelsThem() throws Exception {
        /* A read timeout shorter than the silence until the alive indication keeps the connection */
        start("--socket.alive.indication.timeout=200", "--socket.input.stream.read.timeout=100");
        // A 60 000 ms sleep keeps request 5 pending long enough to be reported alive.
        send(5, 100, TEST_HANDLER, "60000");
        assertStatus(5, State.ACCEPTED);
        // Polled directly because next skips IN_PROGRESS statuses.
        Status alive = (Status) controller.poll(10, TimeUnit.SECONDS);
        assertEquals(5 + " " + State.IN_PROGRESS, alive.getRequestId() + " " + alive.getState());
        // Command 3 cancels request 5, which the cancellation answers with COMPLETED instead of
        // its handler.
        send(5, 3, "", "");
        assertStatus(5, State.COMPLETED);
        /* An unknown id is only logged: the next answer is the next request's */
        send(99, 3, "", "");
        send(6, 100, ENTRY_REPOSITORY, "");
        assertStatus(6, State.ACCEPTED);
        assertStatus(6, State.COMPLETED);
    }

    @Test
    void processesImmediatelyProcessedCommandsAtOnce() throws Exception {
        // Command 7 is configured for immediate processing, so no ACCEPTED status comes first.
        start("--transporter.immediately.processed.commands=7");
        send(8, 7, ENTRY_REPOSITORY, "now");
        assertEquals("now", assertStatus(8, State.COMPLETED).getData().toStringUtf8());
    }

    @Test
    void retriesAFailingRequestThenAnswersFailed() throws Exception {
        // With at most 2 retries, the handler is called three times before FAILED.
        start("--socket.try.to.process.max.number=2");
        TestMessageHandler.CALLS.set(0);
        send(9, 100, TEST_HANDLER, "fail");
        assertStatus(9, State.ACCEPTED);
        // The FAILED message carries the exception text.
        assertTrue(assertStatus(9, State.FAILED).getMessage().contains("broken"));
        assertEquals(3, TestMessageHandler.CALLS.get());
    }

    @Test
    void detachEndpointFinishesPendingWorkThenSaysBye() throws Exception {
        start();
        // Request 1 sleeps 500 ms, so it is still pending when command 2 stops the connection.
        send(1, 100, TEST_HANDLER, "500");
        assertStatus(1, State.ACCEPTED);
        send(2, 2, "", "");
        assertStatus(2, State.COMPLETED);
        send(3, 100, ENTRY_REPOSITORY, "");
        // Once stopping, request 3 is refused with FAILED instead of being queued, yet request 1
        // still completes before the bye.
        assertStatus(3, State.FAILED);
        assertStatus(1, State.COMPLETED);
        assertBye();
    }

    @Test
    void saysByeWhenIdleOnceActivitiesHaveCompleted() throws Exception {
        /* In microseconds: an idle timeout of 0 is none, any other is at least 60 000 and 30 000 more */
        start("--socket.time.unit=MICROSECONDS");
        // With the default empty timeout, no bye comes within a second.
        assertNull(controller.poll(1, TimeUnit.SECONDS));
        // Tears the first setup down so that a second can start on the same port.
        stop();
        // With a nonzero empty timeout, idleness now also depends on the registered activity,
        // which reports not completed until the flag is set.
        start("--socket.time.unit=MICROSECONDS", "--socket.empty.timeout=1");
        AtomicBoolean completed = new AtomicBoolean();
        context.getBean(ActivityService.class).addActivity(completed::get);
        assertNull(controller.poll(1, TimeUnit.SECONDS));
        completed.set(true);
        assertBye();
    }

    @Test
    void stopsAndStartsTheSocketListener() throws Exception {
        start();
        // Stopping one socket's listener over HTTP ends with a bye; starting it again brings a new
        // welcome.
        assertEquals(200, get("/stop_socket_listener?host=localhost&port=9446"));
        assertBye();
        assertEquals(200, get("/start_socket_listener?host=localhost&port=9446"));
        assertEquals("T-1", ((Request) next()).getTransporterId());
    }

    @Test
    void startsNoSocketListenerForAnotherSocketOrABadPort(CapturedOutput output) throws Exception {
        start();
        // A socket without a listener still gets 200 and only a log line. A bad or missing port
        // gets 400, and the controller receives nothing more.
        assertEquals(200, get("/start_socket_listener?host=localhost&port=9447"));
        assertTrue(output.getOut().contains("There is no available socket listener for socket localhost:9447"));
        assertEquals(400, get("/start_socket_listener?host=localhost&port=x"));
        assertEquals(400, get("/start_socket_listener?host=localhost"));
        assertNull(controller.poll(1, TimeUnit.SECONDS));
    }

    @Test
    void stopsAndStartsAllSocketListenersOnce() throws Exception {
        start();
        assertEquals(200, get("/stop_socket_listeners"));
        assertBye();
        assertEquals(200, get("/start_socket_listeners"));
        assertEquals("T-1", ((Request) next()).getTransporterId());
        // A second start of all listeners while they run sends no second welcome.
        assertEquals(200, get("/start_socket_listeners"));
        assertNull(controller.poll(1, TimeUnit.SECONDS));
    }

    /* The transporter in a process of its own, which must end by itself */
    private Process startProcess(String... options) throws Exception {
        // The controller is up before the child JVM, which runs Bootstrap on the same classpath
        // and writes its output to target/transporter-process.log.
        controller = new StandInController(9446);
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Bootstrap.class.getName()));
        command.addAll(Arrays.asList(ARGUMENTS));
        command.addAll(Arrays.asList(options));
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target", "transporter-process.log")).start();
    }

    private void assertExitsWithZero(Process process) throws InterruptedException {
        // Allows at most 60 s for the process to end on its own, then requires exit code 0.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
    }

    @Test
    void exitsWhenSocketsStoppedIfConfigured() throws Exception {
        Process process = startProcess("--server.port=0", "--transporter.exit.when.sockets.stopped=true");
        try {
            assertEquals("T-1", ((Request) next()).getTransporterId());
            // Command 2 stops the socket; with exit.when.sockets.stopped set, the process then
            // exits.
            send(1, 2, "", "");
            assertStatus(1, State.COMPLETED);
            assertBye();
            assertExitsWithZero(process);
        } finally {
            // destroyForcibly in finally ends the child even when an assertion fails.
            process.destroyForcibly();
        }
    }

    @Test
    void shutdownStopsTheListenersAndExits() throws Exception {
        int port;
        // Opening and closing a ServerSocket on port 0 picks a free port for the child's HTTP
        // server.
        try (ServerSocket serverSocket = new ServerSocket(0)) {
            port = serverSocket.getLocalPort();
        }
        Process process = startProcess("--server.port=" + port);
        try {
            assertEquals("T-1", ((Request) next()).getTransporterId());
            try {
                get(port, "/shutdown");
            } catch (IOException ex) {
                // The server may stop before it answers
            }
            // Shutdown stops the listener, which says bye, before the process exits.
            assertBye();
            assertExitsWithZero(process);
        } finally {
            process.destroyForcibly();
        }
    }
}
